/*
 * Fetches the online bar from studyRepository and, on success, publishes its data to
 * loginBarLiveData. On failure it shows the response message and code, then posts the entity to
 * errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun StudyViewModel.loadOnlineBar() {
    val entity = studyRepository.getOnlineBar()
    if (entity.isSuccess()) {
        try {
            loginBarLiveData.value = entity.data
        } catch (e: Exception) {
            // An exception thrown by the LiveData assignment is passed to processRuntimeException
            // instead of leaving the coroutine.
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getOnlineBar", entity)
    }
}
