/*
 * Supplies a new MutableLiveData for StudyTotalStatisticsEntity each time it is invoked, starting
 * with no value, for use as a factory.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.StudyTotalStatisticsEntity

internal object StudyTotalStatisticsLiveDataFactory : () -> MutableLiveData<StudyTotalStatisticsEntity> {
    override fun invoke() = MutableLiveData<StudyTotalStatisticsEntity>()
}
