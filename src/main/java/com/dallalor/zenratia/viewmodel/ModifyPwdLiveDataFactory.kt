/*
 * Supplies a new, empty MutableLiveData<Any> each time it is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object ModifyPwdLiveDataFactory : () -> MutableLiveData<Any> {

    override fun invoke(): MutableLiveData<Any> {
        return MutableLiveData()
    }
}
