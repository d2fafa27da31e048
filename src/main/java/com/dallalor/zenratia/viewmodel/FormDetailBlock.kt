/*
 * Loads the detail of one form entry chosen by a table id and a log id. It publishes the data on
 * success, or toasts the message and posts a getFormDetail error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun UserViewModel.formDetailBlock(tableID: String, logID: String) {
    val entity = userRepository.getFormDetail(tableID, logID)
    if (entity.isSuccess()) {
        try {
            formDetailLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getFormDetail", entity)
    }
}
