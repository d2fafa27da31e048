/*
 * Error handler for saving an exercise note: shows an error toast, then posts the throwable to
 * errorLiveData tagged "submitExerciseNote".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class SubmitExerciseNoteOnError(val viewModel: PaperViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("submitExerciseNote", it)
    }
}
