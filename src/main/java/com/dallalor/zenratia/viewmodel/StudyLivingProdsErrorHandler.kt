/*
 * Handles errors from the living-products request by showing a toast through
 * AppUtil.showNetReqErrorToast rather than the view model, then posting an error tagged
 * "getStudyLivingProds".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal class StudyLivingProdsErrorHandler(private val viewModel: StudyViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        AppUtil.showNetReqErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getStudyLivingProds", it)
    }
}
