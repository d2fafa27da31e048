/*
 * Returns a new, empty MutableLiveData of StartExamInfo with no initial value each time it is
 * invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.StartExamInfo

private object StartExamInfoLiveDataFactory : () -> MutableLiveData<StartExamInfo> {
    override fun invoke(): MutableLiveData<StartExamInfo> = MutableLiveData()
}
