/*
 * Fetches Hbfq pay parameters for the given params map and publishes them to hbfqInfoLiveData. A
 * non-success result toasts the response message and posts a "getHbfqPayInfo" error, matching the
 * throwable handler's tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 获取花呗分期支付参数
 */
internal class GetHbfqPayInfoRequest(
    private val viewModel: OrderViewModel,
    private val params: HashMap<String, String>
) {

    suspend operator fun invoke() {
        val entity = viewModel.orderRepository.getHbfqPayInfo(params)
        if (entity.isSuccess()) {
            try {
                viewModel.hbfqInfoLiveData.value = entity.data
            }catch (e: Exception){
                //捕获liveData处理异常，避免造成程序崩溃
                viewModel.processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(entity.message)
            viewModel.errorLiveData.value = LiveDataErrorBean("getHbfqPayInfo",entity)
        }
    }

}
