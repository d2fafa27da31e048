/*
 * Reports a failure by writing its message into the view model's errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

internal class CollectProductsErrorHandler(private val viewModel: ProductViewModel) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) = run {
        viewModel.errorLiveData.value = it.message
        Unit
    }
}
