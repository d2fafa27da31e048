/*
 * Handles errors from the product-list request by showing a toast through the view model and
 * posting an error tagged "getStudyProdList".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class StudyProdListErrorHandler(private val viewModel: StudyViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getStudyProdList", it)
    }
}
