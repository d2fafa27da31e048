package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * With an exerciseID, the exercise is fetched again from the server and the exception handled by
 * processEBankExerciseException. Without one (the server fetch's own handler), the throwable is
 * toasted and an error tagged "getEBankExercise", the block's own tag, is posted.
 */
internal class GetEBankExerciseErrorHandler(private val viewModel: EBankViewModel, private val exerciseID: String?) : (Throwable) -> Unit {
    constructor(viewModel: EBankViewModel) : this(viewModel, null)

    override fun invoke(e: Throwable) {
        if (exerciseID == null) {
            viewModel.showErrorToast(e)
            viewModel.errorLiveData.value = LiveDataErrorBean("getEBankExercise", e)
            return
        }
        // Calls getEBankExerciseFromServer first, then passes the exception to
        // processEBankExerciseException.
        viewModel.getEBankExerciseFromServer(exerciseID)
        viewModel.processEBankExerciseException(exerciseID, e)
    }
}
