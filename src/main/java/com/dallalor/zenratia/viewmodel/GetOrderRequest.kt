/*
 * Fetches order info for the params map and publishes it to orderBeanLiveData. Exceptions thrown
 * while observers handle it are caught. A non-success result toasts its message and posts a
 * "getOrder" error, the tag GetOrderErrorHandler also uses.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 获取订单信息
 */
internal class GetOrderRequest(
    private val viewModel: OrderViewModel,
    private val params: HashMap<String, String>
) {

    suspend operator fun invoke() {
        val entity = viewModel.orderRepository.getOrder(params)
        if (entity.isSuccess()) {
            try {
                viewModel.orderBeanLiveData.value = entity.data
            }catch (e: Exception){
                //捕获liveData处理异常，避免造成程序崩溃
                viewModel.processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(entity.message)
            viewModel.errorLiveData.value = LiveDataErrorBean("getOrder",entity)
        }
    }

}
