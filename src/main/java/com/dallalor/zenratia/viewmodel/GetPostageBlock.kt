/*
 * Suspend block that requests postage for a logistic request and product system type and publishes
 * the result to postageLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.entity.req.ReqOrderLogisticBean

class GetPostageBlock(
        private val viewModel: OrderViewModel,
        private val bean: ReqOrderLogisticBean,
        private val prodSysType: Int
) : suspend () -> Unit {
    override suspend fun invoke() {
        val respEntity = viewModel.orderRepository.getPostage(bean, prodSysType)
        // An unsuccessful response is dropped without posting an error, so postageLiveData keeps
        // its previous value.
        if (respEntity.isSuccess) {
            try {
                viewModel.postageLiveData.value = respEntity.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        }
    }
}
