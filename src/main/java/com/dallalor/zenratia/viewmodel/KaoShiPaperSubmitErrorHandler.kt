/*
 * Takes a Throwable, shows it as an error toast through the view model, then publishes it on
 * errorLiveData wrapped in a LiveDataErrorBean tagged "submitKaoShiPaper".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class KaoShiPaperSubmitErrorHandler(private val viewModel: KaoShiViewModel): Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        // Assigning value calls LiveData.setValue, so this must run on the main thread.
        viewModel.errorLiveData.value = LiveDataErrorBean("submitKaoShiPaper", it)
    }
}
