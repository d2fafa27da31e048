/*
 * Produces a new, empty MutableLiveData holding an ArrayList of String on each call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object DeleteCartLiveDataFactory : () -> MutableLiveData<ArrayList<String>> {
    override fun invoke(): MutableLiveData<ArrayList<String>> {
        return MutableLiveData()
    }
}
