/*
 * Submits a video exercise answer through the repository; on success it echoes the submitted
 * request to submitVideoExerciseAnswerLiveData and posts it on the default EventBus, otherwise it
 * shows the response message and code and reports an error tagged "submitVideoExerciseAnswers".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqVideoPointAnswer
import com.dallalor.zenratia.util.AppUtil
import org.greenrobot.eventbus.EventBus

internal class SubmitVideoExerciseAnswersAction(private val viewModel: StudyViewModel, private val bean: ReqVideoPointAnswer) {

    suspend operator fun invoke() = with(viewModel) {
        val baseEntity = studyRepository.submitVideoExerciseAnswers(bean)
        if (baseEntity.isSuccess()) {
            try {
                submitVideoExerciseAnswerLiveData.value = bean
            } catch (e: Exception) {
                processRuntimeException(e)
            }
            // The event is posted even if setting the LiveData threw, because that exception is
            // caught above.
            EventBus.getDefault().post(EventEntity("video_exercise_submit", bean))
        } else {
            AppUtil.showRespMsgAndCode(baseEntity)
            errorLiveData.value = LiveDataErrorBean("submitVideoExerciseAnswers", baseEntity)
        }
    }
}
