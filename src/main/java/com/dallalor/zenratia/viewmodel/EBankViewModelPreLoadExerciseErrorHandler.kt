/*
 * Error callback for preloading one exercise: it still starts the server fallback for this
 * exerciseID, then passes the throwable to processEBankExerciseException.
 */
package com.dallalor.zenratia.viewmodel

internal class EBankViewModelPreLoadExerciseErrorHandler(private val viewModel: EBankViewModel,
                                                         private val exerciseID: String): (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        viewModel.preLoadExerciseFromServer(exerciseID)
        viewModel.processEBankExerciseException(exerciseID, it)
    }
}
