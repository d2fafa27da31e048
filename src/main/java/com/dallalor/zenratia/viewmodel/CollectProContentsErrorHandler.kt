/*
 * Error handler that sets errorLiveData to the throwable's message.
 */
package com.dallalor.zenratia.viewmodel

internal class CollectProContentsErrorHandler(private val viewModel: ProductViewModel) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) = run {
        // A throwable with no message posts null.
        viewModel.errorLiveData.value = it.message
        Unit
    }
}
