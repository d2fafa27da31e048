/*
 * Handles an error thrown by the appraisal submission: it shows a toast for it, then publishes it
 * on the view model's errorLiveData, tagged "submitAppraise".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class SubmitAppraiseErrorHandler(private val viewModel: UserViewModel) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean(
            "submitAppraise", it
        )
    }
}
