/*
 * Loads live info for liveId. Success publishes entity.data to refreshLiveInfoLiveData; failure
 * posts the response code and message to errorLiveData under the "getLiveChatHost" tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal suspend fun StudyViewModel.refreshLiveInfoRequest(liveId: String) {
    val entity = studyRepository.getLiveInfo(liveId)
    if (entity.isSuccess()) {
        try {
            refreshLiveInfoLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        errorLiveData.value = LiveDataErrorBean("getLiveChatHost", entity.code, entity.message)
    }
}
