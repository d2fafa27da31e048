package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun ProductsViewModel.loadTeacherDetail(id: String) {
    val respArrDataEntityBaseEntity = repository.getTeacherDetail(id)
    // Only isSuccess is checked, so a null data is still posted to teacherDetailLiveData.
    if (respArrDataEntityBaseEntity.isSuccess) {
        try {
            teacherDetailLiveData.value = respArrDataEntityBaseEntity.data
        } catch (ex: Exception) {
            processRuntimeException(ex)
        }
    }else{
        errorLiveData.value = LiveDataErrorBean("getTeacherDetail",respArrDataEntityBaseEntity)
    }
}
