/*
 * Fills a CoroutineCallback with SubmitMistakeExerciseBlock as its block and
 * SubmitMistakeExerciseOnError as its onError. Both are built from the same item, bean, view model
 * and reSubmit count, so failed responses and thrown errors follow one reSubmit rule.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro

class SubmitMistakeExerciseSafeLaunch(private val item: ExerciseIntro, private val bean: PaperAnswerBean, private val viewModel: ExerciseViewModel, private val reSubmit: Int) : (CoroutineCallback) -> Unit {
    override fun invoke(safeLaunch: CoroutineCallback) {
        safeLaunch.block=SubmitMistakeExerciseBlock(item, bean, viewModel, reSubmit)
        safeLaunch.onError = SubmitMistakeExerciseOnError(reSubmit, viewModel, item, bean)
    }
}
