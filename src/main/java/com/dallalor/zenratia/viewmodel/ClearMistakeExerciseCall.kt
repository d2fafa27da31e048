/*
 * Asks the repository to clear the mistake exercises, then posts a success to
 * clearMistakesLiveData with a short toast, or shows a failed response and posts it to
 * errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun ExerciseViewModel.clearMistakeExerciseCall() {
    val entity = exerciseRepository.clearMistakeExercise()
    if (entity.isSuccess()) {
        try {
            this.clearMistakesLiveData.value = entity
        } catch (e: Exception) {
            this.processRuntimeException(e)
        }
        // The toast still shows if posting the value threw, because the catch does not return.
        ToastUtil.showToastShort("操作成功")
    } else {
        AppUtil.showRespMsgAndCode(entity)
        this.errorLiveData.value = LiveDataErrorBean(
            "clearMistakeExercise",
            entity
        )
    }
}
