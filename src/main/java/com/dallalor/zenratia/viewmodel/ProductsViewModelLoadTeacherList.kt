/*
 * Fetches one page of teachers for a course and posts a page entity whose data list is never null,
 * or posts the failed response to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.entity.PageDataEntity

suspend fun ProductsViewModel.loadTeacherList(page: Int, course: String) {
    val response =
        repository.getTeacherList(page, PAGE_SIZE, course)
    if (response.isSuccess) {
        try {
            // A missing page becomes an empty PageDataEntity, and a missing list inside it becomes
            // an empty list, so observers never check for null.
            if (response.data == null) {
                response.data = PageDataEntity()
            }
            if (response.data!!.data == null) {
                response.data!!.data = arrayListOf()
            }
            teachersLiveData.value = response.data!!
        } catch (ex: Exception) {
            processRuntimeException(ex)
        }
    }else{
        errorLiveData.value = LiveDataErrorBean("getTeacherList",response)
    }
}
