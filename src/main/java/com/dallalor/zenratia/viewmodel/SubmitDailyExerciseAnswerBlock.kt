/*
 * Suspending block that submits a daily exercise answer. A successful response is published to
 * commitDailyExerciseLiveData and announced with daily_answer_commit carrying the question ID. A
 * failed one is shown and published as a submitDailyExerciseAnswer error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.DailyExerciseEntity
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.util.AppUtil

import org.greenrobot.eventbus.EventBus

@Suppress("NAME_SHADOWING")
class SubmitDailyExerciseAnswerBlock(private val viewModel: ExerciseViewModel, private val bean : PaperAnswerBean, private val item : DailyExerciseEntity)
    : suspend () -> Unit {

    override suspend fun invoke() {
        val entity = viewModel.exerciseRepository.submitExerciseAnswer(bean)
        if (entity.isSuccess) {
            // The answer is attached to the item, and to its question when present, only after the
            // server accepts it, so a failure leaves both unchanged.
            item.answer = bean
            if(item.question!=null) item.question!!.answer = bean
            viewModel.commitDailyExerciseLiveData.value = entity
            EventBus.getDefault()
                .post(EventEntity("daily_answer_commit", item.questionID))
        } else {
            AppUtil.showRespMsgAndCode(entity)
            viewModel.errorLiveData.value =
                LiveDataErrorBean("submitDailyExerciseAnswer", entity)
        }
    }
}
