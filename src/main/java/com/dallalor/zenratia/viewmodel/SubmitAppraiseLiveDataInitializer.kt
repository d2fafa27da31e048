/*
 * Creates a new, empty MutableLiveData<Any> each time it is invoked, with no initial value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object SubmitAppraiseLiveDataInitializer : Function0<MutableLiveData<Any>> {
    override fun invoke(): MutableLiveData<Any> {
        return MutableLiveData()
    }
}
