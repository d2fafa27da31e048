/*
 * Returns a fresh MutableLiveData for ProdDetailStatus, empty until a value is set, per
 * invocation.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.ProdDetailStatus

internal object ProdDetailStatusLiveDataFactory :
    () -> MutableLiveData<ProdDetailStatus> {

    override fun invoke() = MutableLiveData<ProdDetailStatus>()
}
