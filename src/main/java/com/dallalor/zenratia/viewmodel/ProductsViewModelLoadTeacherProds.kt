package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

import java.util.HashMap

suspend fun ProductsViewModel.loadTeacherProds(map: HashMap<String, String>) {
    val baseEntityBaseEntity = repository.getTeacherProds(map)
    if (baseEntityBaseEntity.isSuccess) {
        try {
            teacherProdsLiveData.value = baseEntityBaseEntity.data
        } catch (ex: Exception) {
            processRuntimeException(ex)
        }
    }else{
        // Unlike the other loaders here, a failed response also shows the server message as a
        // short toast before posting the error.
        ToastUtil.showToastShort(baseEntityBaseEntity.message)
        errorLiveData.value = LiveDataErrorBean("getTeacherProds",baseEntityBaseEntity)
    }
}
