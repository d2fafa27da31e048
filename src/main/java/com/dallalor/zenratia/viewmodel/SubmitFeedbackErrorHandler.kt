/*
 * Function object that posts any Throwable from feedback submission to the view model's
 * errorLiveData under the "submitFeedback" tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class SubmitFeedbackErrorHandler(private val viewModel: ProductsViewModel) :
    (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("submitFeedback", it)
    }
}
