/*
 * Loads the user's collect list with the given parameters into collectListLiveData. A failed
 * response toasts the server message and posts a getMyCollect error bean.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import java.util.HashMap

suspend fun UserViewModel.getMyCollectBlock(params: HashMap<String, String>) {
    val entity = userRepository.getMyCollect(params)
    if (entity.isSuccess()) {
        try {
            collectListLiveData.value = entity.data
        } catch (e: Exception) {
            // A failure while publishing the list is handled here, apart from the server-failure
            // branch below.
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getMyCollect", entity)
    }
}
