/*
 * Creates a new empty MutableLiveData of Any on every call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object DelCollectProductLiveDataFactory: () -> MutableLiveData<Any> {
    override fun invoke() = MutableLiveData<Any>()
}
