/*
 * Failure handler that only forwards the throwable's message to errorLiveData, with no toast.
 */
package com.dallalor.zenratia.viewmodel

class DelCollectProductsError(private val viewModel: ProductViewModel) : (Throwable) -> Unit{
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = it.message
    }
}
