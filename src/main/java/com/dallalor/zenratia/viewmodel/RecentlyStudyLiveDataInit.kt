/*
 * Supplies a new MutableLiveData for RecordProdStudyBean on each invocation, holding no value
 * until one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.RecordProdStudyBean

private object RecentlyStudyLiveDataInit : Function0<MutableLiveData<RecordProdStudyBean>> {
    override fun invoke(): MutableLiveData<RecordProdStudyBean> = MutableLiveData()
}
