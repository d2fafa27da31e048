/*
 * Each invocation of this singleton returns a new, empty MutableLiveData for a CatalogPkgBean.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.ui.product.detail.CatalogPkgBean

internal object CatalogPkgBeanLiveDataFactory : () -> MutableLiveData<CatalogPkgBean> {
    override fun invoke(): MutableLiveData<CatalogPkgBean> {
        return MutableLiveData()
    }
}
