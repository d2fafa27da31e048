/*
 * Reports a thrown integral product detail failure by posting an error tagged
 * "getIntegralProdDetail" to the error LiveData, then showing a toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class IntegralProdDetailErrorHandler(
    private val viewModel: ProductsViewModel
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getIntegralProdDetail", throwable)
        viewModel.showErrorToast(err = throwable)
    }
}
