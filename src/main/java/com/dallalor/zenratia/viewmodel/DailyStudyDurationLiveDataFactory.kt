/*
 * Each call returns a new, empty MutableLiveData for a StudyLineChartEntity, the same type the
 * exercise-number factory makes.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.StudyLineChartEntity

object DailyStudyDurationLiveDataFactory : () -> MutableLiveData<StudyLineChartEntity> {
    override fun invoke() = MutableLiveData<StudyLineChartEntity>()
}
