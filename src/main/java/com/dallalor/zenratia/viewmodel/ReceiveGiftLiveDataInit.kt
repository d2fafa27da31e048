/*
 * Creates an empty MutableLiveData typed Any; each invocation gives a new instance.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object ReceiveGiftLiveDataInit : () -> MutableLiveData<Any> {
    override fun invoke() = MutableLiveData<Any>()
}
