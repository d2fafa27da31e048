package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * Reports a Throwable from the answer submission on errorLiveData, tagged
 * "submitVideoExerciseAnswers", and then shows it as an error toast.
 */
internal class SubmitVideoExerciseErrorHandler(private val viewModel: StudyViewModel) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) = with(viewModel) {
        errorLiveData.value = LiveDataErrorBean("submitVideoExerciseAnswers", it)
        showErrorToast(it)
    }
}
