/*
 * Returns a new MutableLiveData for a nullable Boolean, left unset until a value is written.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object IsRegisterLiveDataFactory : () -> MutableLiveData<Boolean?> {
    override fun invoke(): MutableLiveData<Boolean?> {
        return MutableLiveData()
    }
}
