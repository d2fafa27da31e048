/*
 * Fetches today's live list with no parameters and posts the data to todayLivingProdsLiveData. A
 * failed response shows its message and code and posts an error bean tagged getTodayLiveList.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 获取今日直播
 */
class GetTodayLiveListAction(private val viewModel: StudyViewModel) {
    suspend fun execute() {
        val entity = viewModel.studyRepository.getTodayLiveList()
        if (entity.isSuccess) {
            try {
                viewModel.todayLivingProdsLiveData.value = entity.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(entity)
            viewModel.errorLiveData.value = LiveDataErrorBean("getTodayLiveList", entity)
        }
    }
}
