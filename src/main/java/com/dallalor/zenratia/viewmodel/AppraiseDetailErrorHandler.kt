/*
 * Reports a failed appraise-detail call by showing an error toast, then posting the throwable to
 * errorLiveData tagged "getAppraiseDetail".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class AppraiseDetailErrorHandler(private val viewModel: UserViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getAppraiseDetail", it)
    }
}
