/*
 * Creates an empty MutableLiveData of Any; each invocation returns a separate instance.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object SaveQuestionLiveDataInit : () -> MutableLiveData<Any> {
    override fun invoke() = MutableLiveData<Any>()
}
