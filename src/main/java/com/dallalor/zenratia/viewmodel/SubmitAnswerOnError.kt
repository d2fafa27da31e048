/*
 * Error handler for an answer submission. It either reports the failure or hands the same item and
 * answer back to reSubmitAnswer, depending on the reSubmit count it was built with.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean

internal class SubmitAnswerOnError(
    val reSubmit: Int,
    val viewModel: PaperViewModel,
    val item: ExerciseItemBean,
    val bean: PaperAnswerBean
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // A count of 1 or more toasts and posts a "submitAnswer" error, while 0 or a negative
        // count goes to reSubmitAnswer unchanged.
        if (reSubmit > 0) {
            viewModel.showErrorToast(it)
            viewModel.errorLiveData.value = LiveDataErrorBean("submitAnswer", it)
        } else {
            viewModel.reSubmitAnswer(item, bean, reSubmit)
        }
    }
}
