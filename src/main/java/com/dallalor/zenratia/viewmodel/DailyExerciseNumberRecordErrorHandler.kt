/*
 * Callable as a (Throwable) -> Unit error callback: toasts the throwable and posts it to
 * errorLiveData tagged getDailyExerciseNumberRecord.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class DailyExerciseNumberRecordErrorHandler(private val viewModel: StudyViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getDailyExerciseNumberRecord", it)
    }
}
