/*
 * Loads one feedback record by id and publishes it, or posts a getFeedbackDetail error when the
 * call fails or returns no usable data.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun UserViewModel.feedbackDetailBlock(id: String) {
    val entity = userRepository.getFeedbackDetail(id)
    if (entity.isSuccess()) {
        // All three fields must be null or empty, and a null data counts as well, so any one
        // filled field is enough to publish.
        if (entity.data?.ID.isNullOrEmpty() && entity.data?.feedbackContent.isNullOrEmpty() && entity.data?.attachs.isNullOrEmpty()) {
            // 数据为空按错误处理
            errorLiveData.value = LiveDataErrorBean("getFeedbackDetail", entity)
        } else {
            try {
                feedbackDetailLiveData.value = entity.data
            } catch (e: Exception) {
                processRuntimeException(e)
            }
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getFeedbackDetail", entity)
    }
}
