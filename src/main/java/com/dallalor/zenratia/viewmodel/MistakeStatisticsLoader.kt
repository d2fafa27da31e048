/*
 * Loads the mistake statistics into mistakeStatisticsLiveData; a refused response instead shows
 * the server message and posts a tagged error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 加载错题的统计数据
 */
suspend fun ExerciseViewModel.loadMistakeStatistics() {
    val entity = exerciseRepository.getExerciseMistakesStatistics()
    if (entity.isSuccess) {
        try {
            mistakeStatisticsLiveData.value = entity.data
        } catch (e: Exception) {
            // Failures of the assignment, such as setting a value off the main thread, land here.
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getExerciseMistakesStatistics", entity)
    }
}
