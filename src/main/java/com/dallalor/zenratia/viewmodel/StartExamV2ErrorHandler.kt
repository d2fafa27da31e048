/*
 * Reports an exception from the second start-exam call as a toast, and posts it under the same
 * startExam tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class StartExamV2ErrorHandler(
    private val viewModel: KaoShiViewModel,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("startExam", it)
    }
}
