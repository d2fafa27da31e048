package com.dallalor.zenratia.viewmodel

internal class GetEBankExerciseErrorHandler(private val viewModel: EBankViewModel, private val exerciseID: String) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        // Calls getEBankExerciseFromServer first, then passes the exception to
        // processEBankExerciseException.
        viewModel.getEBankExerciseFromServer(exerciseID)
        viewModel.processEBankExerciseException(exerciseID, e)
    }
}
