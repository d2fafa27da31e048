/*
 * Handles an error thrown while creating an integral order: it shows an error toast first, then
 * reports the error through errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class CreateIntegralOrderErrorHandler(private val viewModel: OrderViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("createIntegralOrder", it)
    }
}
