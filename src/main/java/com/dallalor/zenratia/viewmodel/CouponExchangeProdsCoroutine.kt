/*
 * Requests coupon exchange products from the order repository and publishes only the result's data
 * to couponExchangeProdsLiveData. A failed result always toasts its message and is reported
 * through errorLiveData under "couponExchangeProds". An exception while publishing goes to
 * processRuntimeException.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class CouponExchangeProdsCoroutine(
    private val viewModel: OrderViewModel,
    private val params: HashMap<String, String>
) {
    suspend fun run() {
        val result = viewModel.orderRepository.couponExchangeProds(params)
        if (result.isSuccess()) {
            try {
                viewModel.couponExchangeProdsLiveData.value = result.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(result.message)
            viewModel.errorLiveData.value = LiveDataErrorBean("couponExchangeProds", result)
        }
    }
}
