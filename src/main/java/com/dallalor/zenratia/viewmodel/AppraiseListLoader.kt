/*
 * Loads one PAGE_SIZE page of product appraisals for a spec and publishes it, or toasts the server
 * message and posts a getAppraiseList error. A null specID is sent as an empty string.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_SIZE

internal suspend fun ProductsViewModel.loadAppraiseList(page: Int, specID: String?) {
    val baseEntity = repository.getProdAppraise(
        page,
        PAGE_SIZE,
        specID ?: ""
    )
    if (baseEntity.isSuccess) {
        try {
            appraiseListLiveData.value = baseEntity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(baseEntity.message)
        errorLiveData.value = LiveDataErrorBean("getAppraiseList", baseEntity)
    }
}
