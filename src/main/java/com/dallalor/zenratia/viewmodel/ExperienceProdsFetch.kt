/*
 * Loads one page of experience products and routes the result: a non-empty list goes to
 * experienceProdsLiveData. A failed response, or a successful one with a null or empty list, goes
 * to errorLiveData tagged getExperienceProds.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun ProductsViewModel.fetchExperienceProds(proj: String, area: String, page: Int, size: Int) {
    val response = repository.getExperienceProds(proj, area, page, size)
    if (response.isSuccess()) {
        if (response.data?.data != null && response.data!!.data.size > 0) {
            try {
                experienceProdsLiveData.value = response.data  //体验场商品
            } catch (ex: Exception) {
                processRuntimeException(ex)
            }
        } else {
            errorLiveData.value = LiveDataErrorBean("getExperienceProds", response)
        }
    } else {
        ToastUtil.showToastShort(response.message)
        errorLiveData.value = LiveDataErrorBean("getExperienceProds", response)
    }
}
