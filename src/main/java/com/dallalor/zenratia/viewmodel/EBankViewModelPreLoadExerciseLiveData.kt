/*
 * Factory returning a new, empty MutableLiveData for ExerciseItemBean, the type that
 * preLoadExerciseLiveData receives.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.ExerciseItemBean

internal object EBankViewModelPreLoadExerciseLiveData: () -> MutableLiveData<ExerciseItemBean> {

    override fun invoke(): MutableLiveData<ExerciseItemBean> {
        return MutableLiveData()
    }
}
