/*
 * Exception counterpart of SubmitExerciseAnswerBlock with the same reSubmit rule. With reSubmit 1,
 * submitStatus becomes 2 and the throwable is shown and published as submitExerciseAnswer. With 0,
 * item, bean and the unchanged count go to reSubmitExerciseAnswer.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro

class SubmitExerciseAnswerOnError(
    private val reSubmit: Int,
    private val item: ExerciseIntro,
    private val viewModel: ExerciseViewModel,
    private val bean: PaperAnswerBean
) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        if (reSubmit > 0) {
            item.submitStatus = 2
            viewModel.showErrorToast(p1)
            viewModel.errorLiveData.value =
                LiveDataErrorBean("submitExerciseAnswer", p1)
        } else viewModel.reSubmitExerciseAnswer(item, bean, reSubmit)
    }
}
