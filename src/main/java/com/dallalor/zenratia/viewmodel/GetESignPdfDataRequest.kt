/*
 * Requests e-sign PDF data for ID and publishes it to eSignPdfLiveData. A non-success response
 * toasts its message and posts a getESignPDFData error bean.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun UserViewModel.getESignPdfDataRequest(ID: String) {
    val entity = userRepository.getESignPDFData(ID)

    if (entity.isSuccess()) {
        try {
            eSignPdfLiveData.value = entity.data
        } catch (e: Exception) {
            // An exception while publishing goes to processRuntimeException instead of escaping.
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getESignPDFData", entity)
    }

}
