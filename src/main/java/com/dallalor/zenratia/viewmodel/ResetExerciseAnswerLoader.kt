/*
 * Sends a request to reset an exercise answer; on success posts the response to
 * resetExerciseAnswerLiveData, otherwise shows the server message and reports a tagged error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqExerciseBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 重置题目的答案
 */
suspend fun ExerciseViewModel.resetAnswer(param: ReqExerciseBean) {
    val entity = exerciseRepository.resetExerciseAnswer(param)
    if (entity.isSuccess) {
        try {
            // The response itself is posted, not its data field.
            resetExerciseAnswerLiveData.value = entity
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("resetExerciseAnswer", entity)
    }
}
