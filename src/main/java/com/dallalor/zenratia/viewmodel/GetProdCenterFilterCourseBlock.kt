/*
 * Fetches filter course data for an area; on success publishes it to
 * prodCenterFilterCourseLiveData, otherwise shows the response message and code and posts an error
 * tagged getProdCenterFilterCourse.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

suspend fun ProductsViewModel.getProdCenterFilterCourseBlock(area: String) {
    val response = repository.getProdCenterFilterCourse(area)
    if (response.isSuccess) {//return data is success
        prodCenterFilterCourseLiveData.value = response.data
    } else {//return data is fail
        AppUtil.showRespMsgAndCode(response)
        errorLiveData.value = LiveDataErrorBean("getProdCenterFilterCourse", response)
    }
}
