/*
 * Fetches the user's submitted answers and publishes the data unchanged to myAnswersLiveData, or
 * the failed entity to errorLiveData without any toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 获取自己提交过的答案
 */
internal suspend fun PaperViewModel.getMyAnswersRequest(params: HashMap<String, String>) {
    val entity = paperRepository.getMyAnswers(params)
    if (entity.isSuccess) {
        // Exceptions from the LiveData update go to processRuntimeException instead of escaping.
        try {
            myAnswersLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        errorLiveData.value = LiveDataErrorBean("getMyAnswers", entity)
    }
}
