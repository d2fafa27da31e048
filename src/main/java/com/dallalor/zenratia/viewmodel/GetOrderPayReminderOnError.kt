/*
 * Error callback for the payment reminder request that posts the throwable in an error bean tagged
 * "getOrderPayReminder".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetOrderPayReminderOnError(private val viewModel: OrderViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getOrderPayReminder", it)
    }

}
