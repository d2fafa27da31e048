/*
 * Supplies a new, empty untyped MutableLiveData each time it is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object DelCollectProContentLiveDataFactory: () -> MutableLiveData<Any> {
    override fun invoke() = MutableLiveData<Any>()
}
