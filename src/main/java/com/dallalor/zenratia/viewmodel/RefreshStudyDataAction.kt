/*
 * Fetches study data from the view model's repository and publishes the result to
 * refreshDataLiveData on success, or to errorLiveData tagged "refreshStudyData" otherwise.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class RefreshStudyDataAction(private val viewModel: StudyViewModel) {

    internal suspend operator fun invoke() = with(viewModel) {
        val bean = studyRepository.refreshStudyData()
        if (bean.isSuccess()) {
            try {
                // LiveData setValue must run on the main thread, and any exception it throws goes
                // to processRuntimeException.
                refreshDataLiveData.value = bean
            } catch (e: Exception) {
                processRuntimeException(e)
            }
        } else {
            errorLiveData.value = LiveDataErrorBean("refreshStudyData", bean)
        }
    }
}
