/*
 * Handles a thrown getESignRealNameData failure: posts the tagged error bean first, then shows an
 * error toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class GetESignRealNameDataErrorHandler(
    private val viewModel: UserViewModel
    ) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getESignRealNameData", it)
        viewModel.showErrorToast(it)
    }
}
