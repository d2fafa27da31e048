/*
 * Each invocation returns a new, empty LiveData typed as Any for filter selections.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object ProdFilterSelectFactory : () -> MutableLiveData<Any> {
    override fun invoke(): MutableLiveData<Any> {
        return MutableLiveData()
    }
}
