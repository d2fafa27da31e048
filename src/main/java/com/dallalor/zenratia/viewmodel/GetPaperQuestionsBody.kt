/*
 * Fetches question details for the given IDs and publishes them, or on failure shows the response
 * message and code and posts a tagged error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

//根据试题ID获取试题详情
internal suspend fun PaperViewModel.getPaperQuestionsBody(exerciseIDs: List<String?>) {
    // Null IDs are dropped before the request.
    val result = paperRepository.getPaperQuestions(exerciseIDs.filterNotNull())
    if (result.isSuccess) {
        try {
            paperQuestionsLiveData.value = result.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(result)
        errorLiveData.value = LiveDataErrorBean("getPaperQuestions", result)
    }

}
