/*
 * On any exception, posts the fixed tag "get1To1ProdCatalog" as the error and ignores the
 * throwable.
 */
package com.dallalor.zenratia.viewmodel

class Get1To1ProdCatalogError(private val viewModel: ProductViewModel) : (Throwable) -> Unit{
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = "get1To1ProdCatalog"
    }
}
