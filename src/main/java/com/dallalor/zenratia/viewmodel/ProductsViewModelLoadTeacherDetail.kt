/*
 * Fetches one teacher's detail by id and posts the data to teacherDetailLiveData on success,
 * otherwise posts the response to errorLiveData under "getTeacherDetail".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun ProductsViewModel.loadTeacherDetail(id: String) {
    val response = repository.getTeacherDetail(id)
    if (response.isSuccess) {
        try {
            // Data is posted as is, so observers can receive null here.
            teacherDetailLiveData.value = response.data
        } catch (ex: Exception) {
            processRuntimeException(ex)
        }
    }else{
        errorLiveData.value = LiveDataErrorBean("getTeacherDetail",response)
    }
}
