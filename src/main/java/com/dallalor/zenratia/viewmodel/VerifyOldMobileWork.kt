/*
 * Sends the old-mobile verification params to the repository; success posts only entity.data to
 * verifyOldMobileLiveData, failure toasts the message and posts the whole entity to errorLiveData
 * as verifyOldMobile.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

internal suspend fun LoginViewModel.verifyOldMobileWork(params: HashMap<String, String>) {
    loginRepository.verifyOldMobile(params).let { entity ->
        if (entity.isSuccess) {
            try {
                verifyOldMobileLiveData.value = entity.data
            } catch (e: Exception) {
                processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(entity.message)
            errorLiveData.value = LiveDataErrorBean("verifyOldMobile", entity)
        }
    }
}
