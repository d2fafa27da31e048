/*
 * Shows an error toast for the failure, then posts its message to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

class DelCollectProductError(private val viewModel: ProductViewModel) : (Throwable) -> Unit{
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = it.message
    }
}
