/*
 * Suspend block that fetches the order intro with the given params and publishes it to
 * orderIntroLiveData. An unsuccessful response posts an error bean tagged "getOrderIntro" instead,
 * and an exception while publishing goes to processRuntimeException.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetOrderIntroBlock(
        private val viewModel: OrderViewModel,
        private val params: HashMap<String, String>
) : suspend () -> Unit {
    override suspend fun invoke() {
        val respEntity = viewModel.orderRepository.getOrderIntro(params)
        if (respEntity.isSuccess) {
            try {
                viewModel.orderIntroLiveData.value = respEntity.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            viewModel.errorLiveData.value = LiveDataErrorBean("getOrderIntro", respEntity)
        }
    }
}
