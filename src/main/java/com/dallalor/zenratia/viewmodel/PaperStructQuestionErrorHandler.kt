/*
 * Handles a Throwable from the paper structure request by showing a toast through the view model
 * and then posting a tagged error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * @param viewModel KaoShiViewModel
 */
internal class PaperStructQuestionErrorHandler(private val viewModel: KaoShiViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        // The tag "getPaperStructQuestion" lets errorLiveData observers tell which request failed.
        viewModel.errorLiveData.value = LiveDataErrorBean("getPaperStructQuestion", it)
    }
}
