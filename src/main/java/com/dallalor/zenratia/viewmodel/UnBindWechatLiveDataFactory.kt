/*
 * Creates a fresh, empty LiveData of Any on each call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

private object UnBindWechatLiveDataFactory : Function0<MutableLiveData<Any>> {
    override fun invoke() = MutableLiveData<Any>()
}
