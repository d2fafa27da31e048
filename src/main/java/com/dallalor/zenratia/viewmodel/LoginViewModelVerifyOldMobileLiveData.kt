/*
 * Singleton factory; each invocation returns a new, empty String MutableLiveData.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object LoginViewModelVerifyOldMobileLiveData : () -> MutableLiveData<String> {
    override fun invoke(): MutableLiveData<String> {
        return MutableLiveData()
    }

}
