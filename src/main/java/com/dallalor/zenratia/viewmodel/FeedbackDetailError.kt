/*
 * Toasts a thrown feedback-detail failure and posts it as a getFeedbackDetail error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

fun UserViewModel.feedbackDetailError(error: Throwable) {
    showErrorToast(error)
    errorLiveData.value = LiveDataErrorBean("getFeedbackDetail", error)
}
