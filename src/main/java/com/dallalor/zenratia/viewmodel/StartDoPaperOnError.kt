/*
 * Error handler for starting a paper: shows an error toast, then posts the throwable to
 * errorLiveData tagged "startDoPaper".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class StartDoPaperOnError(val viewModel: PaperViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("startDoPaper", it)
    }

}
