/*
 * Singleton whose operator invoke returns a new, empty MutableLiveData<String> on every call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object NotRegisterMsgLiveDataFactory : () -> MutableLiveData<String> {

    override operator fun invoke(): MutableLiveData<String> {
        return MutableLiveData()
    }
}
