/*
 * Handles an exception thrown during answer submission with the same reSubmit rule as the response
 * path. A positive reSubmit shows a toast and posts the throwable under the submitKaoShiAnswer
 * tag. Otherwise, the exercise, answer, request and reSubmit go to reSubmitAnswer.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.ReqSubmitKaoShiAnswerBean
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean

internal class SubmitKaoShiAnswerErrorHandler(
    private val reSubmit: Int,
    private val viewModel: KaoShiViewModel,
    private val ex: ExerciseItemBean,
    private val answerBean: PaperAnswerBean,
    private val bean: ReqSubmitKaoShiAnswerBean,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // A thrown exception never reaches finishPaperLiveData; only a response message can.
        if (reSubmit > 0) {
            viewModel.showErrorToast(it)
            viewModel.errorLiveData.value = LiveDataErrorBean("submitKaoShiAnswer", it)
        } else {
            viewModel.reSubmitAnswer(ex, answerBean, bean, reSubmit)
        }
    }
}
