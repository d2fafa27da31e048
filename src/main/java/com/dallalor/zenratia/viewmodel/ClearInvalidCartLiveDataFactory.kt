/*
 * Produces a new, empty MutableLiveData typed as Any on each invocation.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object ClearInvalidCartLiveDataFactory : () -> MutableLiveData<Any> {
    override fun invoke(): MutableLiveData<Any> {
        return MutableLiveData()
    }
}
