/*
 * Maps any throwable to the mode's error tag, "getSubProdCatalog" when getSubProd is true and
 * "getPackProdCatalog" otherwise, matching the block's catch.
 */
package com.dallalor.zenratia.viewmodel

internal class PackProdCatalogErrorHandler(private val getSubProd: Boolean, private val viewModel: ProductViewModel) : (Throwable) -> Unit {
  override fun invoke(throwable: Throwable) {
    if (getSubProd) {
      viewModel.errorLiveData.value = "getSubProdCatalog"
    } else {
      viewModel.errorLiveData.value = "getPackProdCatalog"
    }
  }
}
