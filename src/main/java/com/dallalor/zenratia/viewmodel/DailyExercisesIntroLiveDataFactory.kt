/*
 * Creates a new, empty MutableLiveData for a list of daily exercise entities on each invocation;
 * observers get nothing until a value is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.DailyExerciseEntity

@Suppress("unused")
internal object DailyExercisesIntroLiveDataFactory : () -> MutableLiveData<ArrayList<DailyExerciseEntity>> {
    override fun invoke() = MutableLiveData<ArrayList<DailyExerciseEntity>>()
}
