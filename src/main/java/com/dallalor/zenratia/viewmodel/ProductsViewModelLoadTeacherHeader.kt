package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun ProductsViewModel.loadTeacherHeader() {
    val respArrDataEntityBaseEntity =
        repository.getTeacherHeader()
    if (respArrDataEntityBaseEntity.isSuccess) {
        // Null or empty data becomes an empty list, so a successful response never posts null.
        if(respArrDataEntityBaseEntity.data.isNullOrEmpty()){
            respArrDataEntityBaseEntity.data = arrayListOf()
        }
        try {
            teacherCoursesLiveData.value = respArrDataEntityBaseEntity.data
        } catch (ex: Exception) {
            processRuntimeException(ex)
        }
    }else{
        errorLiveData.value = LiveDataErrorBean("getTeacherHeader",respArrDataEntityBaseEntity)
    }
}
