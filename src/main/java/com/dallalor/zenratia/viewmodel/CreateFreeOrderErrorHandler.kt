/*
 * Handles an error thrown while creating a free order: it reports the error through errorLiveData,
 * then shows an error toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class CreateFreeOrderErrorHandler(private val viewModel: OrderViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("createFreeOrder", it)
        viewModel.showErrorToast(it)
    }
}
