/*
 * Each invocation returns a new, empty LiveData typed as Any for mark-read results.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object MarkReadLiveDataFactory : () -> MutableLiveData<Any> {
    override fun invoke(): MutableLiveData<Any> {
        return MutableLiveData()
    }
}
