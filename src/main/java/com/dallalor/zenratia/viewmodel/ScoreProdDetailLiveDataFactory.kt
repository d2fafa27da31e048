/*
 * Creates a new MutableLiveData for IntegralProdDetailEntity, holding no value until set, on every
 * invocation.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.IntegralProdDetailEntity

internal object ScoreProdDetailLiveDataFactory :
    () -> MutableLiveData<IntegralProdDetailEntity> {

    override fun invoke() = MutableLiveData<IntegralProdDetailEntity>()
}
