/*
 * Reports a thrown integral order detail request failure on the shared error LiveData, tagged
 * "getIntegralOrderDetail".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class GetIntegralOrderDetailErrorHandler(private val viewModel: OrderViewModel) {

    operator fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getIntegralOrderDetail",it)
    }
}
