/*
 * Suspend block that fetches the order payment reminder, with no parameters, and publishes it to
 * orderPayTipLiveData. An unsuccessful response posts an error bean tagged "getOrderPayReminder"
 * instead.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetOrderPayReminderBlock(private val viewModel: OrderViewModel) : suspend () -> Unit {
    override suspend fun invoke() {
        val respEntity = viewModel.orderRepository.getOrderPayReminder()
        if (respEntity.isSuccess) {
            try {
                viewModel.orderPayTipLiveData.value = respEntity.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            viewModel.errorLiveData.value = LiveDataErrorBean("getOrderPayReminder", respEntity)
        }
    }

}
