/*
 * Creates a fresh, empty MutableLiveData of Any each time it is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object FinishPaperLiveDataInitializer : () -> MutableLiveData<Any> {

    override fun invoke(): MutableLiveData<Any> {
        return MutableLiveData()
    }

}
