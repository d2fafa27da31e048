/*
 * Reports any Throwable to the view model's errorLiveData under "updateOrderRecvAddress", the same
 * tag the request uses for failed responses.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class UpdateOrderRecvAddressErrorHandler(private val viewModel: OrderViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("updateOrderRecvAddress", it)
    }
}
