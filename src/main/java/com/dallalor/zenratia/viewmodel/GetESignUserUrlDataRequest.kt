/*
 * Requests the e-sign user URL with params and publishes only the url entry of the returned map. A
 * non-success response toasts its message and posts a getESignUserUrlData error bean.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun UserViewModel.getESignUserUrlDataRequest(params: HashMap<String, String>) {
    val entity = userRepository.getESignUserUrl(params)

    if (entity.isSuccess()) {
        try {
            // If data is null or has no url key, null is published.
            eSignUrlLiveData.value = entity.data?.get("url")
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getESignUserUrlData", entity)
    }

}
