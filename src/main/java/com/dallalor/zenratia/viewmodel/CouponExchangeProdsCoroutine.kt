package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class CouponExchangeProdsCoroutine(
    private val viewModel: OrderViewModel,
    private val params: HashMap<String, String>
) {
    suspend fun run() {
        val resultDeferred = viewModel.orderRepository.couponExchangeProds(params)
        val it = resultDeferred;
        if (it.isSuccess()) {
            try {
                // Only the response data is published, not the whole result wrapper.
                viewModel.couponExchangeProdsLiveData.value = it.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            // This failure toast is unconditional; errorLiveData is then tagged
            // couponExchangeProds.
            ToastUtil.showToastShort(it.message)
            viewModel.errorLiveData.value = LiveDataErrorBean("couponExchangeProds", it)
        }
    }
}
