/*
 * Fetches a video question-and-answer detail by id into videoAskAnsDetailLiveData, treating both a
 * failed response and a successful one with null data as errors.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

suspend fun UserViewModel.getVideoAskAnsDetailBlock(id: String) {
    val entity = userRepository.getVideoAskAnsDetail(id)
    if (entity.isSuccess() && entity.data != null) {
        try {
            videoAskAnsDetailLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        // AppUtil displays the response's message and code here, instead of the plain toast the
        // other blocks use.
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getVideoAskAnsDetail", entity)
    }
}
