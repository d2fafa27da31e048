/*
 * Fetches daily-exercise data and posts only its "consecutive" entry to exerciseDailyDaysLiveData.
 * A failed response is shown and posted to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun ExerciseViewModel.getExerciseDailyDaysCall(params: HashMap<String, String>) {
    val entity = exerciseRepository.getExerciseDailyDays(params)
    if (entity.isSuccess()) {
        // Data is read as a string map. If the "consecutive" key is missing, null is posted.
        val map = entity.data as HashMap<String, String>
        this.exerciseDailyDaysLiveData.value = map["consecutive"]
    } else {
        AppUtil.showRespMsgAndCode(entity)
        this.errorLiveData.value = LiveDataErrorBean(
            "getExerciseDailyDays",
            entity
        )
    }
}
