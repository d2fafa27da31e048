/*
 * Marks all messages read through the repository; only a failure shows anything, as a short toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

internal suspend fun UserViewModel.readAllMessageRequest() {
    val entity = userRepository.readAllMessage()
    if (!entity.isSuccess) {
        ToastUtil.showToastShort(entity.message)
    }
}
