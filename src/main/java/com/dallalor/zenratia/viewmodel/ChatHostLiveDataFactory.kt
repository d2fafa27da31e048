/*
 * Each call returns a fresh, empty MutableLiveData holding a String.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object ChatHostLiveDataFactory : () -> MutableLiveData<String> {
    override fun invoke(): MutableLiveData<String> {
        return MutableLiveData()
    }
}
