/*
 * Suspend block that fetches scan-pay info with the given params and publishes it to
 * scanPayInfoLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetScanPayInfoBlock(
        private val viewModel: OrderViewModel,
        private val params: HashMap<String, String>
) : suspend () -> Unit {
    override suspend fun invoke() {
        val respEntity = viewModel.orderRepository.getScanPayInfo(params)
        if (respEntity.isSuccess) {
            try {
                viewModel.scanPayInfoLiveData.value = respEntity.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            // On failure the response message is toasted before the error bean tagged
            // "getScanPayInfo" is posted.
            ToastUtil.showToastShort(respEntity.message)
            viewModel.errorLiveData.value = LiveDataErrorBean("getScanPayInfo", respEntity)
        }
    }
}
