/*
 * Loads live chat history with the given params and posts the response data to
 * liveHistoryMsgLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 获取直播历史
 */
class GetUserLiveMessageListAction(private val viewModel: StudyViewModel, private val params: HashMap<String, String>) {
    suspend fun execute() {
        val entity = viewModel.studyRepository.getUserLiveMessageList(params)
        if (entity.isSuccess) {
            try {
                viewModel.liveHistoryMsgLiveData.value = entity.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            // A failed response shows its message and code, then posts an error bean tagged
            // getUserLiveMessageList so observers can tell which request failed.
            AppUtil.showRespMsgAndCode(entity)
            viewModel.errorLiveData.value = LiveDataErrorBean("getUserLiveMessageList", entity)
        }
    }
}
