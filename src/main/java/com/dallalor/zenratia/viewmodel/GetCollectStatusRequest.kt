/*
 * Loads the collect status with params and publishes it, stamped with the caller's targetID. A
 * non-success response toasts its message and posts a getCollectStatus error bean.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun UserViewModel.getCollectStatusRequest(
    params: HashMap<String, String>,
    targetID: String
) {
    val entity = userRepository.getCollectStatus(params)

    if (entity.isSuccess()) {
        try {
            // Replaces the returned id with targetID; when data is null nothing is stamped and
            // null is published.
            entity.data?.id = targetID
            collectStatusLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getCollectStatus", entity)
    }

}
