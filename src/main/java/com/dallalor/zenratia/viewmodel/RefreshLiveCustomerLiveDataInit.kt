/*
 * Supplies a new MutableLiveData typed as Any, holding no value until one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object RefreshLiveCustomerLiveDataInit : Function0<MutableLiveData<Any>> {
    override fun invoke(): MutableLiveData<Any> = MutableLiveData<Any>()
}
