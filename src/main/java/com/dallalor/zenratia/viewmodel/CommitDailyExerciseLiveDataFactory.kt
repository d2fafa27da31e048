/*
 * Each invoke returns a separate MutableLiveData<Any> with no value, so callers never share one
 * holder through this object.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object CommitDailyExerciseLiveDataFactory : Function0<MutableLiveData<Any>> {
    override fun invoke(): MutableLiveData<Any> {
        return MutableLiveData()
    }
}
