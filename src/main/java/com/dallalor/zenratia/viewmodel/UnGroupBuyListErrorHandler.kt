/*
 * Function object that posts a Throwable to errorLiveData under the "getUnGroupBuyList" tag, then
 * passes the same Throwable to the view model's showErrorToast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class UnGroupBuyListErrorHandler(private val viewModel: ProductsViewModel) :
    (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getUnGroupBuyList", it)
        viewModel.showErrorToast(it)
    }
}
