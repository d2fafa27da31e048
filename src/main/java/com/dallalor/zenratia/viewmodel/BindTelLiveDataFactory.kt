/*
 * Returns a fresh MutableLiveData with no initial value on every call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object BindTelLiveDataFactory : () -> MutableLiveData<Any?> {
    override fun invoke(): MutableLiveData<Any?> {
        return MutableLiveData()
    }
}
