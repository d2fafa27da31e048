/*
 * Each invocation returns a new MutableLiveData for a list of data entities, with no value yet.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.DataEntity

@Suppress("unused")
internal object ExerciseSubjectsLiveDataFactory : () -> MutableLiveData<ArrayList<DataEntity>> {
    override fun invoke() = MutableLiveData<ArrayList<DataEntity>>()
}
