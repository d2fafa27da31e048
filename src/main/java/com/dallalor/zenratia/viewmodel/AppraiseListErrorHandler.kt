/*
 * Handles a thrown appraise-list failure. A toast is shown only for pages after the first, and the
 * error is always posted to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class AppraiseListErrorHandler(
    private val page: Int,
    private val viewModel: ProductsViewModel
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        if (page > 1) viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getAppraiseList", it)
    }
}
