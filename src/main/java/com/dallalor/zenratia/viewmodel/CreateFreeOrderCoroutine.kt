/*
 * Creates a free order through the order repository. On success it publishes the request bean it
 * was given, not the response data, to createFreeOrderLiveData. On failure it reports the result
 * through errorLiveData under "createFreeOrder" before AppUtil shows the response message and
 * code.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqFreeOrderBean
import com.dallalor.zenratia.util.AppUtil

internal class CreateFreeOrderCoroutine(
    private val viewModel: OrderViewModel,
    private val reqBean: ReqFreeOrderBean
) {
    suspend fun run() {
        val result = viewModel.orderRepository.createFreeOrder(reqBean)
        if (result.isSuccess()) {
            try {
                viewModel.createFreeOrderLiveData.value = reqBean
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            viewModel.errorLiveData.value = LiveDataErrorBean("createFreeOrder", result)
            AppUtil.showRespMsgAndCode(result)
        }
    }
}
