/*
 * Fetches feedback types with the given query map. On success the inner data is published
 * unchecked, even when null; on failure the server message is toasted and the response is
 * published as an error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun ProductsViewModel.fetchFeedbackType(hashMap: HashMap<String, String>) {
    val response = repository.getFeedbackType(hashMap)
    if (response.isSuccess()) {
        try {
            feedbackTypeLiveData.value = response.data?.data
        } catch (ex: Exception) {
            processRuntimeException(ex)
        }
    } else {
        ToastUtil.showToastShort(response.message)
        errorLiveData.value = LiveDataErrorBean("getFeedbackType", response)
    }
}
