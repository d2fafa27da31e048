/*
 * Like the plain form handler, this shows a toast for the thrown error and publishes it as
 * "submitForm". Observers therefore cannot tell which submission path failed.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class SubmitFormLogErrorHandler(private val viewModel: UserViewModel) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("submitForm", it)
    }
}
