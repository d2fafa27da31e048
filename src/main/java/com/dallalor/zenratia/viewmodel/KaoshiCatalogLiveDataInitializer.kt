/*
 * Factory for a MutableLiveData holding a PageDataEntity of KaoshiCatalogEntity. Each call returns
 * a separate instance that stays empty until a value is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.KaoshiCatalogEntity
import com.dallalor.zenratia.entity.PageDataEntity

object KaoshiCatalogLiveDataInitializer : () -> MutableLiveData<PageDataEntity<KaoshiCatalogEntity>> {
    override fun invoke(): MutableLiveData<PageDataEntity<KaoshiCatalogEntity>> = MutableLiveData()
}
