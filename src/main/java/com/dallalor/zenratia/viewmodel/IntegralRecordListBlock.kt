/*
 * Loads one page of integral records for an operate type. It publishes them on success, or toasts
 * and posts a getIntegralRecordList error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_SIZE

suspend fun UserViewModel.integralRecordListBlock(operateType: Int, page: Int) {
    // Page size is the shared PAGE_SIZE constant; only the page number comes from the caller.
    val entity = userRepository.getIntegralRecordList(operateType, page, PAGE_SIZE)
    if (entity.isSuccess()) {
        try {
            scoreRecordListLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getIntegralRecordList", entity)
    }
}
