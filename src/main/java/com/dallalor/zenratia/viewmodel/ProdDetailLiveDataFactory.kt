/*
 * Creates a new MutableLiveData for ProdDetailEntity, holding no value, on every call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.ProdDetailEntity

internal object ProdDetailLiveDataFactory : () -> MutableLiveData<ProdDetailEntity> {

    override fun invoke() = MutableLiveData<ProdDetailEntity>()
}
