/*
 * Factory that yields an empty MutableLiveData of Any, with a separate instance for each
 * invocation.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object DelCollectProductsLiveDataFactory: () -> MutableLiveData<Any> {
    override fun invoke() = MutableLiveData<Any>()
}
