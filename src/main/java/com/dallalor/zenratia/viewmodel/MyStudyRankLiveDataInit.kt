/*
 * Supplies a new MutableLiveData for UserStudyRankDataEntity on each invocation, holding no value
 * until one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.UserStudyRankDataEntity

private object MyStudyRankLiveDataInit : Function0<MutableLiveData<UserStudyRankDataEntity>> {
    override fun invoke(): MutableLiveData<UserStudyRankDataEntity> = MutableLiveData()
}
