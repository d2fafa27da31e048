/*
 * Fetches logistics data for the params and product system type, and publishes it to
 * logisticsLiveData. A success with null or empty data counts as a failure. It toasts
 * entity.message and posts a "getLogistics" error, the same tag the throwable handler uses.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 获取物流信息
 */
internal class GetLogisticsRequest(
    private val viewModel: OrderViewModel,
    private val params: HashMap<String, String>,
    private val prodSysType: Int
) {

    suspend operator fun invoke() {
        val entity = viewModel.orderRepository.getLogistics(params, prodSysType)
        // Reading data into a local lets the null check smart-cast it before isNotEmpty.
        val data = entity.data
        // Success with empty data goes to the else branch instead of publishing an empty value.
        if (entity.isSuccess() && data != null && data.isNotEmpty()) {
            try {
                viewModel.logisticsLiveData.value = entity.data
            }catch (e: Exception){
                //捕获liveData处理异常，避免造成程序崩溃
                viewModel.processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(entity.message)
            viewModel.errorLiveData.value = LiveDataErrorBean("getLogistics", entity)
        }
    }
}
