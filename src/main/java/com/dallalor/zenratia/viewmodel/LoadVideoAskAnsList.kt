/*
 * Fetches the question list with the given parameters; on success its data goes to
 * videoAskAnsListLiveData, and otherwise the response message and code are shown.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun UserViewModel.loadVideoAskAnsList(params: HashMap<String, String>) {
    val entity = userRepository.getQuestionList(params)
    if (entity.isSuccess) {
        try {
            // LiveData's setValue must run on the main thread, so any exception here is passed to
            // processRuntimeException.
            videoAskAnsListLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        // The error bean is tagged getQuestionList, the same tag used for thrown errors.
        errorLiveData.value = LiveDataErrorBean("getQuestionList", entity)
    }
}
