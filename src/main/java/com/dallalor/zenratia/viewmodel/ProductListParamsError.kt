/*
 * Posts any throwable from the parameterised product-list request to errorLiveData under the same
 * "getProductList" tag as the bean-based request.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * @see ProductsViewModel.getProductList
 */

internal class ProductListParamsError(private val model: ProductsViewModel) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        model.errorLiveData.value = LiveDataErrorBean("getProductList", throwable)
    }
}
