/*
 * Fetches one message's detail by id and publishes the payload to msgDetailLiveData on success,
 * while a failed response toasts its message and posts a getMessageDetail error bean.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun UserViewModel.getMessageDetailBlock(id: String) {
    val entity = userRepository.getMessageDetail(id)
    if (entity.isSuccess()) {
        try {
            msgDetailLiveData.value = entity.data
        } catch (e: Exception) {
            // A failure while publishing the data goes to processRuntimeException and is not
            // reported as a request error.
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getMessageDetail", entity)
    }
}
