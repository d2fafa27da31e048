/*
 * Fetches the last answering status of a paper, tags it with the paperID from params and publishes
 * it to paperStatusLiveData; failures show message and code and go to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 获取试卷答题状态
 */
internal suspend fun PaperViewModel.getLastPaperStatusRequest(params: Map<String, String>) {
    val entity = paperRepository.getLastPaper(params)
    if (entity.isSuccess) {
        try {
            // If params has no paperID key, paperID is set to null.
            entity.data?.paperID = params["paperID"]
            paperStatusLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getLastPaperStatus", entity)
    }
}
