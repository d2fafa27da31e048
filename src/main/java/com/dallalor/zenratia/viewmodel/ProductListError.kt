/*
 * Error callback for the product list that shows a toast through showErrorToast and also posts the
 * throwable to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * @see ProductsViewModel.getProductList
 */

internal class ProductListError(private val model: ProductsViewModel) :
    (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        model.showErrorToast(e)
        model.errorLiveData.value = LiveDataErrorBean("getProductList", e)
    }
}
