/*
 * Reports a thrown clear-mistakes failure with a toast and posts it to errorLiveData under the
 * same tag the response failure uses.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal fun ExerciseViewModel.clearMistakeExerciseError(error: Throwable) {
    this.showErrorToast(error)
    this.errorLiveData.value = LiveDataErrorBean(
        "clearMistakeExercise",
        error
    )
}
