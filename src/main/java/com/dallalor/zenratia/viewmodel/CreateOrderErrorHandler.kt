/*
 * Handles an error thrown while creating an order: it reports the error through errorLiveData,
 * then shows an error toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class CreateOrderErrorHandler(private val viewModel: OrderViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("createOrder", it)
        viewModel.showErrorToast(it)
    }
}
