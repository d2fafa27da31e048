/*
 * Returns a fresh MutableLiveData for ProdActivityInfo, which holds no value until one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.ProdActivityInfo

internal object ProdActivityInfoLiveDataFactory :
    () -> MutableLiveData<ProdActivityInfo> {

    override fun invoke() = MutableLiveData<ProdActivityInfo>()
}
