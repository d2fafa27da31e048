/*
 * Reports an exception thrown while starting an exam as a toast, and posts it to errorLiveData
 * under the startExam tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class StartExamErrorHandler(
    private val viewModel: KaoShiViewModel,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("startExam", it)
    }
}
