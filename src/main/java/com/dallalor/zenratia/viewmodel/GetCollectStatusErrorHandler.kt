/*
 * Handles a thrown getCollectStatus failure: shows an error toast, then posts an error bean with
 * that tag to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class GetCollectStatusErrorHandler(
    private val viewModel: UserViewModel
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value =
            LiveDataErrorBean("getCollectStatus", it)
    }
}
