/*
 * Creates a new MutableLiveData for IntegralProdStatus, with no value set, on every invocation.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.IntegralProdStatus

internal object IntegralProdStatusLiveDataFactory : () -> MutableLiveData<IntegralProdStatus> {

    override fun invoke() = MutableLiveData<IntegralProdStatus>()
}
