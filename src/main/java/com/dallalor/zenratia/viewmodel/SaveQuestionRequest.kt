/*
 * Submits a ReqSubmitVideoProblemBean through the repository; on success the full entity goes to
 * saveQuestionLiveData, and on failure the response message and code are shown.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.ReqSubmitVideoProblemBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun UserViewModel.saveQuestionRequest(bean: ReqSubmitVideoProblemBean) {
    val entity = userRepository.saveQuestion(bean)

    if (entity.isSuccess) {
        try {
            saveQuestionLiveData.value = entity
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        // The saveQuestion tag is shared with the handler for thrown errors.
        errorLiveData.value = LiveDataErrorBean("saveQuestion", entity)
    }
}
