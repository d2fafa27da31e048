/*
 * Loads a message list using caller-built query parameters and publishes the payload to
 * msgListLiveData on success. A failed response instead toasts the server message and posts an
 * error bean tagged getMessageList.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import java.util.HashMap

suspend fun UserViewModel.getMessageListBlock(params: HashMap<String, String>) {
    val entity = userRepository.getMessageList(params)
    if (entity.isSuccess()) {
        try {
            msgListLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        // The whole response entity is kept in the error bean, so observers can check its fields.
        errorLiveData.value = LiveDataErrorBean("getMessageList", entity)
    }
}
