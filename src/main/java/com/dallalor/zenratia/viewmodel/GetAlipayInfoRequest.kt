/*
 * Fetches Alipay info through the order repository and publishes it to alipayInfoLiveData. A
 * non-success result toasts its message and posts a "getAlipayInfo" error, the same tag the
 * throwable handler uses.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 获取支付宝的信息
 */
internal class GetAlipayInfoRequest(
    private val viewModel: OrderViewModel,
    private val params: HashMap<String, String>,
    private val prodSysType: Int
) {

    suspend operator fun invoke() {
        val entity = viewModel.orderRepository.getAlipayInfo(params, prodSysType)
        if (entity.isSuccess()) {
            try {
                // LiveData.setValue only works on the main thread and runs observers
                // synchronously, so observer exceptions are caught below.
                viewModel.alipayInfoLiveData.value = entity.data
            }catch (e: Exception){
                //捕获liveData处理异常，避免造成程序崩溃
                viewModel.processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(entity.message)
            viewModel.errorLiveData.value = LiveDataErrorBean("getAlipayInfo",entity)
        }
    }

}
