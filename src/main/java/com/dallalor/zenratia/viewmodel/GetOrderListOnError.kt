/*
 * Error callback for the order list request that toasts the throwable, then posts an error bean
 * tagged "getOrderList".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetOrderListOnError(private val viewModel: OrderViewModel) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        viewModel.showErrorToast(t)
        viewModel.errorLiveData.value = LiveDataErrorBean("getOrderList", t)
    }
}
