/*
 * Posts a failure's message to the view model's errorLiveData for its observers.
 */
package com.dallalor.zenratia.viewmodel

internal class CollectExercisesErrorHandler(private val viewModel: ProductViewModel) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) = run {
        viewModel.errorLiveData.value = it.message
        Unit
    }
}
