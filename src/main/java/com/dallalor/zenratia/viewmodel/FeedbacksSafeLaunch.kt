/*
 * Returns a CoroutineCallback setup for loading one page of the feedback list. The block builds
 * filter and paging parameters, queries the repository and publishes the data. The error handler
 * reports thrown failures. Both failure paths post errors tagged getFeedbacks.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.net.NetPkgUtil

// 反馈列表
fun UserViewModel.feedbacksSafeLaunch(feedbackQuestionType: String, feedbackStatus: Int?, page: Int): CoroutineCallback.() -> Unit = {
    setBlock {
        // 过滤参数
        val filterMap = NetPkgUtil.generateMap()
        filterMap["feedbackQuestionType"] = feedbackQuestionType
        // A null status is sent as an empty string, so the key is set either way; a status of 2 is
        // sent as "2".
        if (feedbackStatus == null) {
            filterMap["feedbackStatus"] = ""
        } else {
            filterMap["feedbackStatus"] = "$feedbackStatus"
        }
        // 分页参数
        NetPkgUtil.generatePageParams(filterMap, page, PAGE_SIZE)
        val entity = userRepository.getFeedbacks(filterMap)
        if (entity.isSuccess()) {
            try {
                feedbacksLiveData.value = entity.data
            } catch (e: Exception) {
                processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(entity.message)
            errorLiveData.value = LiveDataErrorBean("getFeedbacks", entity)
        }
    }
    setOnError {
        showErrorToast(it)
        errorLiveData.value = LiveDataErrorBean("getFeedbacks", it)
    }
}
