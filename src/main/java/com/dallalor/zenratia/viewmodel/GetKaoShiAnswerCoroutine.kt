/*
 * Loads exam answers through kaoShiRepository. A successful, non-empty list goes to
 * kaoShiAnswersLiveData, while an empty or null list and a failed response both publish a
 * getKaoShiAnswer error; only the failed response also reports its message and code.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal class GetKaoShiAnswerCoroutine(val viewModel: KaoShiViewModel, val params: HashMap<String, String>) {

    suspend operator fun invoke() {
        val respEntity = viewModel.kaoShiRepository.getKaoShiAnswer(params)
        if (respEntity.isSuccess) {
            if (!respEntity.data.isNullOrEmpty()) {
                // Exceptions from setting the value are handed to processRuntimeException.
                try {
                    viewModel.kaoShiAnswersLiveData.value = respEntity.data
                } catch (e: Exception) {
                    viewModel.processRuntimeException(e)
                }
            } else {
                // an empty answer list is reported as an error without a toast
                viewModel.errorLiveData.value = LiveDataErrorBean("getKaoShiAnswer", respEntity)
            }
        } else {
            AppUtil.showRespMsgAndCode(respEntity)
            viewModel.errorLiveData.value = LiveDataErrorBean("getKaoShiAnswer", respEntity)
        }
    }

}
