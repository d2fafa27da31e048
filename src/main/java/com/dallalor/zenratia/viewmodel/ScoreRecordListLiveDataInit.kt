/*
 * Creates an empty MutableLiveData for one page of IntegralRecordBean entries; it holds no value
 * until a page is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.IntegralRecordBean
import com.dallalor.zenratia.entity.PageDataEntity

internal object ScoreRecordListLiveDataInit :
    () -> MutableLiveData<PageDataEntity<IntegralRecordBean>> {
    override fun invoke() = MutableLiveData<PageDataEntity<IntegralRecordBean>>()
}
