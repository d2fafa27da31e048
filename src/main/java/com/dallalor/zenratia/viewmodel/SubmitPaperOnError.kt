/*
 * Error handler for submitting a whole paper. It posts the throwable tagged "submitAnswer" to
 * errorLiveData and shows no toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class SubmitPaperOnError(val viewModel: PaperViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("submitAnswer", it)
    }
}
