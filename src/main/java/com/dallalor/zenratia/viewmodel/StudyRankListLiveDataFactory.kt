/*
 * Factory function producing a fresh MutableLiveData for a list of StudyRankData, with no value
 * set, per call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.StudyRankData

internal object StudyRankListLiveDataFactory : () -> MutableLiveData<ArrayList<StudyRankData>> {
    override fun invoke() = MutableLiveData<ArrayList<StudyRankData>>()
}
