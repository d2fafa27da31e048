/*
 * Creates a fresh, empty LiveData for a string map on each call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

private object SendVCodeLiveDataFactory : Function0<MutableLiveData<HashMap<String, String>>> {
    override fun invoke() = MutableLiveData<HashMap<String, String>>()
}
