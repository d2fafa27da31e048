/*
 * Factory whose every call returns a separate, empty MutableLiveData of Any.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object DelCollectProContentsLiveDataFactory: () -> MutableLiveData<Any> {
    override fun invoke() = MutableLiveData<Any>()
}
