/*
 * Error callback for the order intro request that wraps the throwable in an error bean tagged
 * "getOrderIntro".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetOrderIntroOnError(private val viewModel: OrderViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getOrderIntro", it)
    }
}
