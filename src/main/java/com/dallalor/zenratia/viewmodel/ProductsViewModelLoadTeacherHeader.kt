/*
 * Fetches the teacher header data and posts it to teacherCoursesLiveData, or posts the failed
 * response to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun ProductsViewModel.loadTeacherHeader() {
    val response =
        repository.getTeacherHeader()
    if (response.isSuccess) {
        // Replacing null with an empty list means observers get a list, never null, on success.
        if(response.data.isNullOrEmpty()){
            response.data = arrayListOf()
        }
        try {
            teacherCoursesLiveData.value = response.data
        } catch (ex: Exception) {
            processRuntimeException(ex)
        }
    }else{
        errorLiveData.value = LiveDataErrorBean("getTeacherHeader",response)
    }
}
