/*
 * Fetches exam info through kaoShiRepository and writes its data to kaoShiInfoLiveData. A failed
 * response is then also reported and published as a getKaoShiInfo error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal class GetKaoShiInfoCoroutine(val viewModel: KaoShiViewModel, val params: HashMap<String, String>) {

    suspend operator fun invoke() {
        val respEntity = viewModel.kaoShiRepository.getInfo(params)
        // This runs before the success check, so failed responses also set the value.
        try {
            viewModel.kaoShiInfoLiveData.value = respEntity.data
        } catch (e: Exception) {
            viewModel.processRuntimeException(e)
        }
        if (!respEntity.isSuccess) {
            AppUtil.showRespMsgAndCode(respEntity)
            viewModel.errorLiveData.value = LiveDataErrorBean("getKaoShiInfo", respEntity)
        }
    }

}
