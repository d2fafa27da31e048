/*
 * Creates a new MutableLiveData for a page of ProdIntroEntity; each call yields a separate
 * instance that starts with no value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.ProdIntroEntity

internal object ProdsLiveDataFactory :
    () -> MutableLiveData<PageDataEntity<ProdIntroEntity>> {

    override fun invoke() = MutableLiveData<PageDataEntity<ProdIntroEntity>>()
}
