/*
 * Supplies a fresh, empty MutableLiveData holding a page of ProdIntroEntity items each time it is
 * invoked as a function.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.ProdIntroEntity

internal object GroupbuyProdsLiveDataFactory :
    () -> MutableLiveData<PageDataEntity<ProdIntroEntity>> {

    override fun invoke() = MutableLiveData<PageDataEntity<ProdIntroEntity>>()
}
