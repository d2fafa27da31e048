/*
 * Creates a new Boolean MutableLiveData, initially holding no value, per call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object ProdManagerLiveDataFactory : () -> MutableLiveData<Boolean> {

    override fun invoke() = MutableLiveData<Boolean>()
}
