/*
 * Turns any throwable into an errorLiveData update carrying only its message text.
 */
package com.dallalor.zenratia.viewmodel

internal class DocAttachsErrorHandler(private val viewModel: ProductViewModel) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) = run {
        viewModel.errorLiveData.value = it.message
        Unit
    }
}
