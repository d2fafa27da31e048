/*
 * Reports a thrown Alipay info request failure on the view model's shared error LiveData, tagged
 * "getAlipayInfo".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class GetAlipayInfoErrorHandler(private val viewModel: OrderViewModel) {

    operator fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getAlipayInfo",it)
    }
}
