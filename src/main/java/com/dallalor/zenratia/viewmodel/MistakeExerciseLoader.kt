/*
 * Fetches the mistake-exercise list with the given request parameters and publishes it to
 * mistakesIntroListLiveData, or reports a refused response.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

import java.util.HashMap

/**
 * 获取错题列表
 */
suspend fun ExerciseViewModel.loadMistakeExercise(params: HashMap<String, String>) {
    val entity = exerciseRepository.getMistakeExercise(params)
    if (entity.isSuccess) {
        try {
            mistakesIntroListLiveData.value = entity.data
        } catch (e: Exception) {
            // Failures of the assignment, such as setting a value off the main thread, land here.
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        // Same tag as MistakeExerciseErrorHandler, so both failure paths share one key.
        errorLiveData.value = LiveDataErrorBean("getMistakeExercise", entity)
    }
}
