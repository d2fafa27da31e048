/*
 * Supplies a new MutableLiveData typed as Any, so a value of any type can be published.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

private object RefreshDataLiveDataInit : Function0<MutableLiveData<Any>> {
    override fun invoke(): MutableLiveData<Any> = MutableLiveData<Any>()
}
