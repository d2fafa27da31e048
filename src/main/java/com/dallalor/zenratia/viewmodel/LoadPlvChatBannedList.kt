/*
 * Requests the Plv chat banned-user list with the given query params and publishes it to
 * plvBlockUsersLiveData. A failed response is shown as message and code and posted to
 * errorLiveData under getPlvChatBannedList.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun StudyViewModel.loadPlvChatBannedList(params: HashMap<String, String>) {
    val entity = studyRepository.getPlvChatBannedList(params)
    if (entity.isSuccess()) {
        try {
            plvBlockUsersLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getPlvChatBannedList", entity)
    }
}
