/*
 * Removes a collected product; success publishes the response payload, and failure toasts its
 * message and posts the whole response as an error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

suspend fun ProductViewModel.delCollectProductRequest(map: HashMap<String, String>) {
    val data = repository.delCollectProduct(map)
    if (data.isSuccess) {
        delCollectProductLiveData.value = data.data
    } else {
        ToastUtil.showToastShort(data.msg)
        errorLiveData.value = data
    }
}
