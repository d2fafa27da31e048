/*
 * Fetches pay parameters from the repository and publishes the data to wxPayInfoLiveData. On a
 * failed response it toasts the message and reports an error tagged "getWxPayInfo".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 获取微信支付入参
 * @param params 支付参数
 */
suspend fun OrderViewModel.requestWxPayInfo(params: HashMap<String, String>, prodSysType: Int) {
    val entity = orderRepository.getWxPayInfo(params, prodSysType)
    if (entity.isSuccess()) {
        // Setting value notifies observers at once, so exceptions thrown there go to
        // processRuntimeException.
        try {
            wxPayInfoLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getWxPayInfo", entity)
    }
}
