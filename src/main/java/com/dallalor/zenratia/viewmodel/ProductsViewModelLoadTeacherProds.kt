/*
 * Fetches teacher products using the given query map and posts the data to teacherProdsLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

import java.util.HashMap

suspend fun ProductsViewModel.loadTeacherProds(map: HashMap<String, String>) {
    val response = repository.getTeacherProds(map)
    if (response.isSuccess) {
        try {
            teacherProdsLiveData.value = response.data
        } catch (ex: Exception) {
            processRuntimeException(ex)
        }
    }else{
        // On failure the server message is toasted before the response is posted to errorLiveData.
        ToastUtil.showToastShort(response.message)
        errorLiveData.value = LiveDataErrorBean("getTeacherProds",response)
    }
}
