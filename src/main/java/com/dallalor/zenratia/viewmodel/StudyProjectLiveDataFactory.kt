/*
 * Returns a new MutableLiveData for a list of DataEntity items, with no initial value, on every
 * call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.DataEntity

internal object StudyProjectLiveDataFactory : () -> MutableLiveData<ArrayList<DataEntity>> {
    override fun invoke() = MutableLiveData<ArrayList<DataEntity>>()
}
