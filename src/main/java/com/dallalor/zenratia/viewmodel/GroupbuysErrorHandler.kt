/*
 * Error callback: the throwable's message, possibly null, becomes errorLiveData's new value.
 */
package com.dallalor.zenratia.viewmodel

internal class GroupbuysErrorHandler(private val viewModel: ProductViewModel) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) = run {
        viewModel.errorLiveData.value = it.message
        Unit
    }
}
