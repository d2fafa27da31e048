/*
 * Implements (Throwable) -> Unit: calls showErrorToast, then posts the throwable to errorLiveData
 * tagged getPaperDetail.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class PaperDetailErrorHandler(private val viewModel: EBankViewModel) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getPaperDetail", it)
    }

}
