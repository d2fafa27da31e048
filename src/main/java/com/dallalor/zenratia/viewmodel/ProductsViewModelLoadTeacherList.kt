package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.PageDataEntity

suspend fun ProductsViewModel.loadTeacherList(page: Int, course: String) {
    // Page size is fixed at 20.
    val respArrDataEntityBaseEntity =
        repository.getTeacherList(page, 20, course)
    if (respArrDataEntityBaseEntity.isSuccess) {
        try {
            // A missing page and a missing list are replaced with empty ones, so a success always
            // posts a non-null page holding a non-null list.
            if (respArrDataEntityBaseEntity.data == null) {
                respArrDataEntityBaseEntity.data = PageDataEntity()
            }
            if (respArrDataEntityBaseEntity.data!!.data == null) {
                respArrDataEntityBaseEntity.data!!.data = arrayListOf()
            }
            teachersLiveData.value = respArrDataEntityBaseEntity.data!!
        } catch (ex: Exception) {
            processRuntimeException(ex)
        }
    }else{
        errorLiveData.value = LiveDataErrorBean("getTeacherList",respArrDataEntityBaseEntity)
    }
}
