/*
 * Returns a new, empty MutableLiveData<Any> on each call, so any result type can be posted.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

private object FormSubmitLiveDataFactory: () -> MutableLiveData<Any> {
    override fun invoke(): MutableLiveData<Any> = MutableLiveData()
}
