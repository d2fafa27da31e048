/*
 * Reports a thrown daily-days failure with an error toast and posts it to errorLiveData as
 * "getExerciseDailyDays".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal fun ExerciseViewModel.getExerciseDailyDaysError(error: Throwable) {
    this.showErrorToast(error)
    this.errorLiveData.value = LiveDataErrorBean(
        "getExerciseDailyDays",
        error
    )
}
