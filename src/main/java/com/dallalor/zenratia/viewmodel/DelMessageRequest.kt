/*
 * Deletes messages through the repository. On success it posts the caller's ids string to
 * delMsgLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

 suspend fun UserViewModel.delMessageRequest(params: HashMap<String, String>, ids: String) {
    val entity = userRepository.delMessages(params)
    if (entity.isSuccess()) {
        try {
            // The ids come from the argument, not from the response.
            delMsgLiveData.value = ids
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        // A failure only toasts, and nothing is posted to errorLiveData.
        ToastUtil.showToastShort(entity.message)
    }
}
