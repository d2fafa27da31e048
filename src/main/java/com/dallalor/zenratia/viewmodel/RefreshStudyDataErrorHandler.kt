/*
 * Handles a Throwable from the study data refresh by publishing it to errorLiveData, tagged
 * "refreshStudyData".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class RefreshStudyDataErrorHandler(private val viewModel: StudyViewModel) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) = with(viewModel) {
        errorLiveData.value = LiveDataErrorBean("refreshStudyData", it)

    }
}
