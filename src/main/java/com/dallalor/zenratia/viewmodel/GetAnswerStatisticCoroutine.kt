/*
 * Fetches answer statistics through kaoShiRepository. On success it puts the response data into
 * kaoShiAnswerStatisticLiveData; on failure it reports the response and publishes a
 * getAnswerStatistic error.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal class GetAnswerStatisticCoroutine(val viewModel: KaoShiViewModel, val params: HashMap<String, String>) {

    suspend operator fun invoke() {
        val respEntity = viewModel.kaoShiRepository.getAnswerStatistic(params)
        if (respEntity.isSuccess) {
            // An exception from setting the value goes to processRuntimeException instead of to
            // the error live data.
            try {
                viewModel.kaoShiAnswerStatisticLiveData.value = respEntity.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(respEntity)
            viewModel.errorLiveData.value = LiveDataErrorBean("getAnswerStatistic", respEntity)
        }
    }

}
