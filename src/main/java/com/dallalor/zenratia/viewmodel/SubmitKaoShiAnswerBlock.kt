/*
 * Submits one answer and chooses one of four outcomes. On success it removes the locally saved
 * answer and publishes the response to submitExLiveData. A failure whose message contains the
 * given text goes to finishPaperLiveData. Otherwise, the value of reSubmit decides between
 * reporting an error and calling reSubmitAnswer.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.ReqSubmitKaoShiAnswerBean
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.PaperSPUtil

internal class SubmitKaoShiAnswerBlock(
    private val viewModel: KaoShiViewModel,
    private val bean: ReqSubmitKaoShiAnswerBean,
    private val reSubmit: Int,
    private val ex: ExerciseItemBean,
    private val answerBean: PaperAnswerBean,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        val entity = viewModel.kaoShiRepository.submitKaoShiAnswer(bean)
        if (entity.isSuccess()) {
            // The local key is cardID followed directly by exerciseID, so card "c1" and exercise
            // "e2" give "c1e2". It is removed only after the server accepts the answer.
            PaperSPUtil.removeKey(bean.cardID + bean.exerciseID)
            LogUtil.writeDebug("已经提交成功,移除本地答案")
            viewModel.submitExLiveData.value = entity
        } else {
            val message = entity.message
            // A null message fails this check and falls through to the reSubmit branches.
            if (message?.contains("已提交") == true) {
                viewModel.finishPaperLiveData.value = entity
            } else if (reSubmit > 0) {
                AppUtil.showRespMsgAndCode(entity)
                viewModel.errorLiveData.value = LiveDataErrorBean("submitKaoShiAnswer", entity)
            } else {
                // not retried yet: try submitting once more
                viewModel.reSubmitAnswer(ex, answerBean, bean, reSubmit)
            }
        }
    }
}
