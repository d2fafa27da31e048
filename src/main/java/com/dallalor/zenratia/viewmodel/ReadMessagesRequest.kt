/*
 * Sends the given parameters to the repository's readMessages call; success is silent, and failure
 * shows the response message as a short toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

internal suspend fun UserViewModel.readMessagesRequest(params: HashMap<String, String>) {
    val entity = userRepository.readMessages(params)
    if (!entity.isSuccess) {
        ToastUtil.showToastShort(entity.message)
    }
}
