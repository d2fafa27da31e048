/*
 * Requests integral product detail for one product and spec, adjusts the returned info, and
 * publishes it to scoreProdDetailLiveData. A non-success response becomes an error tagged
 * "getIntegralProdDetail". An exception thrown by the repository call propagates out of invoke,
 * where a handler such as IntegralProdDetailErrorHandler can report it.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class IntegralProdDetailLoader(
    private val viewModel: ProductsViewModel,
    private val prodId: String,
    private val specID: String,
    private val isPost: Boolean
) {
    suspend operator fun invoke() {
        val response = viewModel.repository.getIntegralProdDetail(prodId = prodId, specID = specID, isPost = isPost)
        if (response.isSuccess()) {
            try {
                val entity = response.data
                // Before publishing, prodSpecsID is copied into prodSpecsDetailID and prodSysType
                // is set to 1. With null data or info, the safe calls skip both steps.
                entity?.info?.prodSpecsDetailID = entity?.info?.prodSpecsID
                entity?.info?.prodSysType = 1
                viewModel.scoreProdDetailLiveData.value = response.data
            } catch (e: Exception) {
                // An exception raised while setting the value goes to processRuntimeException
                // instead of escaping invoke.
                viewModel.processRuntimeException(e)
            }
        } else {
            viewModel.errorLiveData.value = LiveDataErrorBean("getIntegralProdDetail", response)
        }
    }
}
