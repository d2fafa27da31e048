/*
 * Exception counterpart of SubmitMistakeExerciseBlock. With reSubmit 1 it toasts the throwable and
 * publishes it as submitMistakeExercise. With 0 it passes item, bean and the same count to
 * reSubmitMistakeExercise.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro

class SubmitMistakeExerciseOnError(private val reSubmit: Int, private val viewModel: ExerciseViewModel, private val item: ExerciseIntro, private val bean: PaperAnswerBean) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        if (reSubmit > 0) {
            viewModel.showErrorToast(p1)
            viewModel.errorLiveData.value =
                LiveDataErrorBean("submitMistakeExercise", p1)
        } else viewModel.reSubmitMistakeExercise(item, bean, reSubmit)
    }
}
