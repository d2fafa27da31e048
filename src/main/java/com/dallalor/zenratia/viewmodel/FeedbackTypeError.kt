/*
 * Publishes a feedback-type failure to errorLiveData tagged getFeedbackType, without a toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

fun ProductsViewModel.handleFeedbackTypeError(it: Throwable) {
    errorLiveData.value = LiveDataErrorBean("getFeedbackType", it)
}
