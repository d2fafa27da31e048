/*
 * Reports an error thrown by a form submission: it shows a toast for it and posts it on the view
 * model's errorLiveData under the "submitForm" tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class SubmitFormErrorHandler(private val viewModel: UserViewModel) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value =
            LiveDataErrorBean("submitForm", it)
    }
}
