package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun UserViewModel.integralRecordListBlock(operateType: Int, page: Int) {
    // Page size is fixed at 20, the same as the feedback list.
    val entity = userRepository.getIntegralRecordList(operateType, page, 20)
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
