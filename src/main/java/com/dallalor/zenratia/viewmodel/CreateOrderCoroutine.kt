/*
 * Creates an ordinary order by passing the path and request bean to the order repository. Success
 * publishes the result's data to createOrderLiveData, and an exception while publishing goes to
 * processRuntimeException. Failure shows the response message and code, then reports the result
 * under "createOrder".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqCreateOrderBean
import com.dallalor.zenratia.util.AppUtil

internal class CreateOrderCoroutine(
    private val viewModel: OrderViewModel,
    private val path: String,
    private val reqBean: ReqCreateOrderBean
) {
    suspend fun run() {
        val result = viewModel.orderRepository.createOrder(path, reqBean)
        if (result.isSuccess()) {
            try {
                viewModel.createOrderLiveData.value = result.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(result)
            viewModel.errorLiveData.value = LiveDataErrorBean("createOrder", result)
        }
    }
}
