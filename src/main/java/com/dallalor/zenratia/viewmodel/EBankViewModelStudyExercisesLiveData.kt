/*
 * Factory returning a new, empty MutableLiveData for ExerciseMainParamBean, the type that
 * studyExercisesLiveData receives.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean

internal object EBankViewModelStudyExercisesLiveData: () -> MutableLiveData<ExerciseMainParamBean> {

    override fun invoke(): MutableLiveData<ExerciseMainParamBean> {
        return MutableLiveData()
    }
}
