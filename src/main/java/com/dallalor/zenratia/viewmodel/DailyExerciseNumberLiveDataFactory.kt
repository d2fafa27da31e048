/*
 * Each call returns a new, empty MutableLiveData for a StudyLineChartEntity; it has no value until
 * one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.StudyLineChartEntity

object DailyExerciseNumberLiveDataFactory : () -> MutableLiveData<StudyLineChartEntity> {
    override fun invoke() = MutableLiveData<StudyLineChartEntity>()
}
