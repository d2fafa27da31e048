/*
 * Supplies a separate, empty MutableLiveData for a page of ProdIntroEntity items every time the
 * object is invoked as a function.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.ProdIntroEntity

internal object RecommendProdsLiveDataFactory :
    () -> MutableLiveData<PageDataEntity<ProdIntroEntity>> {

    override fun invoke() = MutableLiveData<PageDataEntity<ProdIntroEntity>>()
}
