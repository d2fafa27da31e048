/*
 * Error callback for the day live status request: toasts the throwable and posts it to
 * errorLiveData tagged getDayLiveStatus.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class DayLiveStatusErrorHandler(private val viewModel: StudyViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getDayLiveStatus", it)
    }
}
