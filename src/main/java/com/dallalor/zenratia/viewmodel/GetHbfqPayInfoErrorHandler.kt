/*
 * Reports a thrown Hbfq pay info request failure on the view model's shared error LiveData, tagged
 * "getHbfqPayInfo".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class GetHbfqPayInfoErrorHandler(private val viewModel: OrderViewModel) {

    operator fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getHbfqPayInfo",it)
    }
}
