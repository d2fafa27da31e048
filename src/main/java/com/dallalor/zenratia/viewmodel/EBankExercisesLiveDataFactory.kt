/*
 * Each invocation returns a new, empty MutableLiveData for a list of exercise items.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.ExerciseItemBean

@Suppress("unused")
internal object EBankExercisesLiveDataFactory : () -> MutableLiveData<ArrayList<ExerciseItemBean>> {
    override fun invoke() = MutableLiveData<ArrayList<ExerciseItemBean>>()
}
