/*
 * Handles an error thrown by the coupon exchange request: it reports the error through
 * errorLiveData first, then shows an error toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class CouponExchangeProdsErrorHandler(private val viewModel: OrderViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("couponExchangeProds", it)
        viewModel.showErrorToast(it)
    }
}
