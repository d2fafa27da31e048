/*
 * Reports a thrown integral product list failure. The posted error's tag is
 * "getIntegralProductList" followed by recommend (a null recommend appends "null"), then a toast
 * is shown.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class IntegralProductListErrorHandler(
    private val viewModel: ProductsViewModel,
    private val recommend: String?
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getIntegralProductList" + recommend, throwable)
        viewModel.showErrorToast(err = throwable)
    }
}
