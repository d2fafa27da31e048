/*
 * Creates a new MutableLiveData of Any, empty until a value is set, on each call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object SubmitFeedbackLiveDataFactory : () -> MutableLiveData<Any> {

    override fun invoke() = MutableLiveData<Any>()
}
