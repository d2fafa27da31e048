package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqCreateIntegralOrderBean
import com.dallalor.zenratia.util.AppUtil

internal class CreateIntegralOrderCoroutine(
    private val viewModel: OrderViewModel, private val bean : ReqCreateIntegralOrderBean
) {
    suspend fun run() {
        val resultDeferred = viewModel.orderRepository.createIntegralOrder(bean)
        val it = resultDeferred;
        if (it.isSuccess()) {
            try {
                // Shares createOrderLiveData with createOrder, so observers cannot tell which call
                // produced a success.
                viewModel.createOrderLiveData.value = it.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            // Message and code are shown before errorLiveData is set with the createIntegralOrder
            // tag.
            AppUtil.showRespMsgAndCode(it)
            viewModel.errorLiveData.value = LiveDataErrorBean("createIntegralOrder", it)
        }
    }
}
