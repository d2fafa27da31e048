/*
 * Requests real-name e-sign data with params and publishes it to eSignRealNameLiveData. A
 * non-success response toasts its message and posts an error bean tagged getESignRealNameData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun UserViewModel.getESignRealNameDataRequest(params: HashMap<String, String>) {
    val entity = userRepository.getESignRealNameData(params)

    if (entity.isSuccess()) {
        try {
            eSignRealNameLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getESignRealNameData", entity)
    }

}
