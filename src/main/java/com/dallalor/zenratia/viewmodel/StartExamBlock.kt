/*
 * Starts an exam and publishes the returned newUrl to paperUrlLiveData. Any other outcome shows
 * the response message and posts a startExam error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil
import java.util.HashMap

internal class StartExamBlock(
    private val viewModel: KaoShiViewModel,
    private val params: HashMap<String, String>,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        val entity = viewModel.kaoShiRepository.startExam(params)
        // If data is null, newUrl is null or newUrl is empty, the call counts as a failure even
        // when isSuccess is true, because the comparison with true rejects null.
        if (entity.isSuccess() && entity.data?.newUrl?.isNotEmpty() == true) {
            try {
                viewModel.paperUrlLiveData.value = entity.data!!.newUrl
            } catch (e: Exception) {
                // An exception from the LiveData write is passed to processRuntimeException, so it
                // does not escape the block.
                viewModel.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(entity)
            viewModel.errorLiveData.value = LiveDataErrorBean("startExam", entity)
        }
    }
}
