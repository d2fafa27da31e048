/*
 * Handles an error thrown while closing an order: it shows a toast only when showToast is set,
 * then reports the error through errorLiveData under "closeOrder".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class CloseOrderErrorHandler(
    private val showToast: Boolean, private val viewModel: OrderViewModel
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        if (showToast) {
            viewModel.showErrorToast(it)
        }
        viewModel.errorLiveData.value = LiveDataErrorBean("closeOrder", it)
    }
}
