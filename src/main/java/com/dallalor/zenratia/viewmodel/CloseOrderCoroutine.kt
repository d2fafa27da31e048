/*
 * Closes an order through the order repository. On success it publishes the whole result to
 * closeOrderLiveData and broadcasts the order id over EventBus. On failure it reports the result
 * through errorLiveData under "closeOrder", and toasts its message only when showToast is set.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import org.greenrobot.eventbus.EventBus

internal class CloseOrderCoroutine(
    private val viewModel: OrderViewModel,
    private val params: HashMap<String, String>,
    private val prodSysType: Int,
    private val orderId: String,
    private val showToast: Boolean
) {
    suspend fun run() {
        val resultDeferred = viewModel.orderRepository.closeOrder(
            params, prodSysType
        )
        val it = resultDeferred;
        if (it.isSuccess()) {
            try {
                viewModel.closeOrderLiveData.value = it
            } catch (e: Exception) {
                // The EventBus post below still runs even if this assignment throws.
                viewModel.processRuntimeException(e)
            }
            //关闭广播
            if (prodSysType == 1) {
                // A prodSysType of 1 posts "close_integral_order", and any other value posts
                // "close_order".
                EventBus.getDefault()
                    .post(EventEntity("close_integral_order", orderId))
            } else {
                EventBus.getDefault()
                    .post(EventEntity("close_order", orderId))
            }
        } else {
            if (showToast) {
                ToastUtil.showToastShort(it.message)
            }
            viewModel.errorLiveData.value = LiveDataErrorBean("closeOrder", it)
        }
    }
}
