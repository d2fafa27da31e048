/*
 * Requests total study statistics with the given params and posts the response data as it is to
 * studyTotalStatisticsLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetStudyTotalStatisticsAction(private val viewModel: StudyViewModel, private val params: HashMap<String, String>) {
    suspend fun execute() {
        val entity = viewModel.studyRepository.getStudyTotalStatistics(params)
        if (entity.isSuccess) {
            try {
                viewModel.studyTotalStatisticsLiveData.value = entity.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            // Unlike the other actions here, a failed response toasts only its message text. It
            // then posts an error bean tagged getStudyTotalStatistics.
            ToastUtil.showToastShort(entity.message)
            viewModel.errorLiveData.value = LiveDataErrorBean("getStudyTotalStatistics", entity)
        }
    }
}
