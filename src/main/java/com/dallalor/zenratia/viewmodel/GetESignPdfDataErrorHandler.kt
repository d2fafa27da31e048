/*
 * Handles a thrown getESignPDFData failure: posts the tagged error bean first, then shows an error
 * toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class GetESignPdfDataErrorHandler(
    private val viewModel: UserViewModel
    ) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getESignPDFData", it)
        viewModel.showErrorToast(it)
    }
}
