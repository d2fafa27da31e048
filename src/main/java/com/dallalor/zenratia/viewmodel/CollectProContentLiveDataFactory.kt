/*
 * Every call yields a new, empty MutableLiveData that accepts a value of any type.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object CollectProContentLiveDataFactory : () -> MutableLiveData<Any> {
    override fun invoke(): MutableLiveData<Any> {
        return MutableLiveData()
    }
}
