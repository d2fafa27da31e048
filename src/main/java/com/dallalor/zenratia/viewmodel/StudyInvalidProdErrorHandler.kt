/*
 * Handles errors from the invalid-product request by showing an error toast through the view model
 * and posting an error tagged "getStudyInvalidProd".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class StudyInvalidProdErrorHandler(private val viewModel: StudyViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getStudyInvalidProd", it)
    }
}
