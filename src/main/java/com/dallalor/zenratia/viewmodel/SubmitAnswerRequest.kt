/*
 * Sends an answer through paperRepository and acts only on a non-success result, either reporting
 * it or handing off to reSubmitAnswer.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.util.AppUtil

suspend fun PaperViewModel.submitAnswerRequest(
    bean: PaperAnswerBean,
    reSubmit: Int,
    item: ExerciseItemBean
) {
    val result = paperRepository.submitAnswer(bean)

    if (!result.isSuccess()) {
        // This is the same branching SubmitAnswerOnError uses for thrown errors: a positive
        // reSubmit reports, and zero or below goes to reSubmitAnswer.
        if (reSubmit > 0) {
            AppUtil.showRespMsgAndCode(result)
            errorLiveData.value = LiveDataErrorBean("submitAnswer", result)
        } else {
            reSubmitAnswer(item, bean, reSubmit)
        }
    }
}
