/*
 * Reports a thrown extra-info failure with an error toast and posts it to errorLiveData as
 * "getExerciseExtraInfo".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal fun ExerciseViewModel.getExerciseExtraInfoError(error: Throwable) {
    showErrorToast(error)
    errorLiveData.value = LiveDataErrorBean(
        "getExerciseExtraInfo", error
    )
}
