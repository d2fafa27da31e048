/*
 * Creates a new MutableLiveData for a page of IntegralProdEntity items; each invocation returns a
 * distinct instance with no value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.IntegralProdEntity
import com.dallalor.zenratia.entity.PageDataEntity

internal object ScoreGoodsLiveDataFactory :
    () -> MutableLiveData<PageDataEntity<IntegralProdEntity>> {

    override fun invoke() = MutableLiveData<PageDataEntity<IntegralProdEntity>>()
}
