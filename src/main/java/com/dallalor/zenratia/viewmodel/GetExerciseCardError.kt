/*
 * Reports a thrown card-fetch failure with an error toast and posts the throwable to errorLiveData
 * as "getExerciseCard".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal fun ExerciseViewModel.getExerciseCardError(error: Throwable) {
    this.showErrorToast(error)
    this.errorLiveData.value = LiveDataErrorBean(
        "getExerciseCard",
        error
    )
}
