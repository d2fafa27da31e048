/*
 * Configures a CoroutineCallback for one order list request by installing a GetOrderListBlock as
 * its block and GetOrderListOnError as its error handler.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

class GetOrderListSetup(
        private val isIntegralProd: Boolean,
        private val viewModel: OrderViewModel,
        private val clientOrderStatus: String,
        private val page: Int,
        private val params: HashMap<String, String>
) : (CoroutineCallback) -> Unit {
    override fun invoke(safeLaunch: CoroutineCallback) {
        // The block's constructor takes viewModel first, so the arguments are reordered when they
        // are forwarded.
        safeLaunch.setBlock(GetOrderListBlock(
                viewModel, isIntegralProd, clientOrderStatus, page, params
        ))
        safeLaunch.setOnError(GetOrderListOnError(viewModel))
    }
}
