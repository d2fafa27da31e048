/*
 * Supplies a fresh, empty MutableLiveData for a page of IntegralProdEntity items every time the
 * object is invoked as a function.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.IntegralProdEntity
import com.dallalor.zenratia.entity.PageDataEntity

internal object ScoreHotGoodsLiveDataFactory :
    () -> MutableLiveData<PageDataEntity<IntegralProdEntity>> {

    override fun invoke() = MutableLiveData<PageDataEntity<IntegralProdEntity>>()
}
