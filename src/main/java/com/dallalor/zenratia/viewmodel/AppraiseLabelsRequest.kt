/*
 * Loads labels for a type from the repository. Each label is stamped with contentType, and the
 * list is published to appraiseLabelsLiveData. On failure the message is toasted and the response
 * is posted to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun UserViewModel.appraiseLabelsRequest(type: String, contentType: Int) {
    val entity = userRepository.getLabels(type)
    if (entity.isSuccess()) {
        try {
            // Tag every label with the requested content type
            if (entity.data != null) {
                for (labelBean in entity.data) {
                    // This stores the decimal string and overwrites any server value, so
                    // contentType 3 becomes "3".
                    labelBean.type = contentType.toString()
                }
            }
            // A null list is still published, so observers must handle null.
            appraiseLabelsLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getAppraiseLabels", entity)
    }
}
