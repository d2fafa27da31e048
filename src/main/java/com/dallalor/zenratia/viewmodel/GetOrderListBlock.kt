/*
 * Suspend block that loads one page of orders from either the regular endpoint or the
 * integral-product endpoint. Integral results are tagged before they go to orderListLiveData. A
 * failed response shows its message and code, then posts an error bean tagged "getOrderList".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.util.AppUtil

class GetOrderListBlock(
        private val viewModel: OrderViewModel,
        private val isIntegralProd: Boolean,
        private val clientOrderStatus: String,
        private val page: Int,
        private val params: HashMap<String, String>
) : suspend () -> Unit {
    override suspend fun invoke() {
        // params is used only on the regular path, while clientOrderStatus and page are used only
        // on the integral path.
        val respEntity = if (!isIntegralProd) {
            viewModel.orderRepository.getOrderList(params)
        } else {
            viewModel.orderRepository.getIntegralOrderList(clientOrderStatus, page, PAGE_SIZE)
        }
        if (respEntity.isSuccess) {
            try {
                if (isIntegralProd) {
                    respEntity.data?.data?.apply {
                        forEach {
                            it.prodSysType = 1
                            if (!it.product.isNullOrEmpty()) {
                                // Only the first product of each order gets the order's
                                // integralNum, and orders whose product list is null or empty are
                                // skipped.
                                it.product!![0].integral = it.integralNum
                                it.product!![0].prodSysType = 1
                            }
                        }
                    }
                }
                viewModel.orderListLiveData.value = respEntity.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(respEntity)
            viewModel.errorLiveData.value = LiveDataErrorBean("getOrderList", respEntity)
        }
    }
}
