/*
 * On any throwable, posts the same fixed label as the catalog fetch's failure branch, chosen by
 * getSubProd; the exception itself is ignored.
 */
package com.dallalor.zenratia.viewmodel

class SingleProdCatalogErrorHandler(private val getSubProd: Boolean, private val model: ProductViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        if (getSubProd) model.errorLiveData.value = "getSubProdCatalog"
        else model.errorLiveData.value = "getSingleProdCatalog"
    }
}
