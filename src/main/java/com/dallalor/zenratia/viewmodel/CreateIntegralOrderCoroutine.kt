/*
 * Creates an integral order from the given request bean and publishes the result's data to
 * createOrderLiveData, the same LiveData that ordinary order creation uses. On failure AppUtil
 * first shows the response message and code, then the result is reported through errorLiveData
 * under "createIntegralOrder".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqCreateIntegralOrderBean
import com.dallalor.zenratia.util.AppUtil

internal class CreateIntegralOrderCoroutine(
    private val viewModel: OrderViewModel, private val bean : ReqCreateIntegralOrderBean
) {
    suspend fun run() {
        val result = viewModel.orderRepository.createIntegralOrder(bean)
        if (result.isSuccess()) {
            try {
                viewModel.createOrderLiveData.value = result.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(result)
            viewModel.errorLiveData.value = LiveDataErrorBean("createIntegralOrder", result)
        }
    }
}
