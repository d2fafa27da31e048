/*
 * Fetches the user's product list for a request bean. On success it publishes the list to
 * studyProdsLiveData. On failure it shows the response message and code and posts an error tagged
 * "getStudyProdList".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqUserProdBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 获取我的产品列表.
 */
internal suspend fun StudyViewModel.loadStudyProdList(bean: ReqUserProdBean) {
    val entity = studyRepository.getStudyProdList(bean)
    if (entity.isSuccess()) {
        try {
            // Stamps the result with the request's prodSubject before publishing it, so the
            // published data carries the subject it was requested for.
            entity.data.type = bean.prodSubject
            studyProdsLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getStudyProdList", entity)
    }
}
