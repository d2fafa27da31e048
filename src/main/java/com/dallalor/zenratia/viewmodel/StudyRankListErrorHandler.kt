/*
 * Handles errors from the rank-list request by showing a toast through the view model and posting
 * an error tagged "getStudyRankList".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class StudyRankListErrorHandler(private val viewModel: StudyViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getStudyRankList", it)
    }
}
