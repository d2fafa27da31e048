/*
 * Supplies a fresh, empty MutableLiveData holding a string-to-string map on each invocation.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object GiftStatusLiveDataInit : () -> MutableLiveData<HashMap<String, String>> {
    override fun invoke() = MutableLiveData<HashMap<String, String>>()
}
