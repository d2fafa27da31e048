/*
 * Sends a feedback request through the view model's repository and routes the response. A
 * successful response goes to submitFeedbackLiveData, and any other response is shown with its
 * message and code, then posted to errorLiveData under the "submitFeedback" tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqFeedbackBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun ProductsViewModel.submitFeedbackAndNotify(params: ReqFeedbackBean) {
    repository.submitFeedback(params).apply {
        if (this.isSuccess()) {
            try {
                // The whole response object is published, not only its data; an exception thrown
                // while setting it is passed to processRuntimeException.
                submitFeedbackLiveData.value = this
            } catch (e: Exception) {
                processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(this)
            errorLiveData.value = LiveDataErrorBean("submitFeedback", this)
        }
    }
}
