/*
 * The second start-exam call. It publishes the whole returned data object to startExamInfoLiveData
 * instead of only the URL, and failures share the startExam error tag with the first version.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil
import java.util.HashMap

internal class StartExamV2Block(
    private val viewModel: KaoShiViewModel,
    private val params: HashMap<String, String>,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        val entity = viewModel.kaoShiRepository.startExamV2(params)
        // Success still requires a non-empty newUrl, even though the whole data object is
        // published.
        if (entity.isSuccess() && entity.data?.newUrl?.isNotEmpty() == true) {
            try {
                viewModel.startExamInfoLiveData.value = entity.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(entity)
            viewModel.errorLiveData.value = LiveDataErrorBean("startExam", entity)
        }
    }
}
