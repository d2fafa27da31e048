/*
 * Fetches extra info for an exercise, fills in its percent text from correct and total, and posts
 * it to exerciseExtraInfoLiveData. A failed response goes to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun ExerciseViewModel.getExerciseExtraInfoCall(exerciseID: String) {
    val entity = exerciseRepository.getExerciseExtraInfo(exerciseID)
    if (entity.isSuccess()) {
        try {
            // If data is null, nothing is posted and no error is reported.
            entity.data?.apply {
                // Example: correct 3 and total 4 give 75.0. With total 0 the ratio is infinite or
                // NaN, so 0.0 is formatted instead; formatDot gets 2 and "%" is appended.
                val ratio = correct * 1.0 / total * 100
                percent = "${StringUtil.formatDot(if (ratio.isFinite()) ratio else 0.0, 2)}%"
                // Posted after percent is set, so observers receive the finished text.
                exerciseExtraInfoLiveData.value = entity.data
            }
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean(
            "getExerciseExtraInfo", entity
        )
    }
}
