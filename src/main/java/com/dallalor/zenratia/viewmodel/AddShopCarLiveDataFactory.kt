/*
 * Produces a new, empty MutableLiveData of String each time it is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object AddShopCarLiveDataFactory : () -> MutableLiveData<String> {
    override fun invoke(): MutableLiveData<String> {
        return MutableLiveData()
    }
}
