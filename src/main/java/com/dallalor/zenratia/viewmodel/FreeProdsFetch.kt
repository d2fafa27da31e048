/*
 * Fetches a page of free products of the given type, and a non-empty list goes to
 * freeProdsLiveData. A null or empty list, or a failed response, is published to errorLiveData,
 * and a failed response also toasts its message.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun ProductsViewModel.fetchFreeProds(proj: String, area: String, page: Int, size: Int, type: Int) {
    val response = repository.getFreeProds(proj, area, page, size, type)
    if (response.isSuccess()) {
        if (response.data?.data != null && response.data!!.data.size > 0) {
            try {
                freeProdsLiveData.value = response.data  //免费商品
            } catch (ex: Exception) {
                processRuntimeException(ex)
            }
        } else {
            errorLiveData.value = LiveDataErrorBean("getFreeProds", response)
        }
    } else {
        ToastUtil.showToastShort(response.message)
        errorLiveData.value = LiveDataErrorBean("getFreeProds", response)
    }
}
