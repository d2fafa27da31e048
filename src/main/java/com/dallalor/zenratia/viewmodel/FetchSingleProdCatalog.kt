/*
 * Loads one product's catalog. A sub-product request posts the raw data as is. Otherwise the data
 * is wrapped as a one-group package. A failure posts a fixed label naming which request failed.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.ui.product.detail.CatalogPkgBean

suspend fun ProductViewModel.fetchSingleProdCatalog(params: HashMap<String, String>, getSubProd: Boolean) {
    val r = repository.getSingleProdCatalog(params)
    if (r.isSuccess) {
        if (getSubProd) {
            subProdCatalogLiveData.value = r.data
        } else {
            val bean = CatalogPkgBean()
            bean.groupCount = 1
            bean.datas = r.data
            catalogPkgBeanLiveData.value = bean
        }
    } else {
        if (getSubProd) errorLiveData.value = "getSubProdCatalog"
        else errorLiveData.value = "getSingleProdCatalog"
    }
}
