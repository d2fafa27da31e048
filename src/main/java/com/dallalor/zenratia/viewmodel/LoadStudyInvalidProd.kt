/*
 * Requests a one-item first page of the user's products with prodStatus 1 and posts to
 * hasInvalidProdsLiveData whether that page holds any entry.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqUserProdBean

internal suspend fun StudyViewModel.loadStudyInvalidProd() {
    val reqBean = ReqUserProdBean()
    reqBean.prodStatus = 1
    reqBean.page = 1
    // A page size of 1 is enough, since only whether the page is non-empty is checked.
    reqBean.size = 1
    val entity = studyRepository.getStudyProdList(reqBean)
    if (entity.isSuccess()) {
        try {
            val pageData = entity.data
            if (pageData != null && pageData.data?.isNotEmpty() == true) {
                hasInvalidProdsLiveData.value = true
            } else {
                hasInvalidProdsLiveData.value = false
            }
        } catch (ignore: Exception) {
        }
    } else {
        // Unlike the other loaders, a failed response shows no message before being posted to
        // errorLiveData.
        errorLiveData.value = LiveDataErrorBean("getStudyInvalidProd", entity)
    }
}
