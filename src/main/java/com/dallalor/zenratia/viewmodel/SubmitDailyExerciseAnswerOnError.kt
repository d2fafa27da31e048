/*
 * Handles a thrown daily-answer submission by toasting it and publishing the throwable under the
 * submitDailyExerciseAnswer tag; no event is posted.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class SubmitDailyExerciseAnswerOnError(private val viewModel: ExerciseViewModel) : (Throwable) -> Unit {

    override fun invoke(p1: Throwable) {
        viewModel.showErrorToast(p1)
        viewModel.errorLiveData.value =
            LiveDataErrorBean("submitDailyExerciseAnswer", p1)
    }
}
