/*
 * Error callback for the live-history request: it toasts the throwable and posts it to
 * errorLiveData under getUserLiveMessageList.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 获取直播历史
 */
class GetUserLiveMessageListErrorHandler(private val viewModel: StudyViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getUserLiveMessageList", it)
    }
}
