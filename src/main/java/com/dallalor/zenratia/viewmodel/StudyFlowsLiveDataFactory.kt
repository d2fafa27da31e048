/*
 * Supplies a new MutableLiveData for paged StudyRecordFlowBean data on each call, with no value
 * set, for use as a factory function.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.StudyRecordFlowBean
import com.dallalor.zenratia.entity.PageDataEntity

internal object StudyFlowsLiveDataFactory : () -> MutableLiveData<PageDataEntity<StudyRecordFlowBean>> {
    override fun invoke() = MutableLiveData<PageDataEntity<StudyRecordFlowBean>>()
}
