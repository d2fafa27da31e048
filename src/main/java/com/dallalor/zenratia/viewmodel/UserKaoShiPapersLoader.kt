/*
 * Requests paper data with params and publishes entity.data to userKaoShiPapersLiveData whether or
 * not the call succeeded. It then shows the response message unless the call succeeded or returned
 * code 201 or 2001.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.util.AppUtil

internal class UserKaoShiPapersLoader(
    private val viewModel: KaoShiViewModel,
    private val params: HashMap<String, String>
) {
    suspend operator fun invoke() {
        val entity = viewModel.kaoShiRepository.getUserKaoShiPapers(params)
        try {
            // This runs even when isSuccess is false.
            viewModel.userKaoShiPapersLiveData.value = entity.data
        } catch (e: Exception) {
            viewModel.processRuntimeException(e)
        }
        //这些返回码不提示
        if (!entity.isSuccess && entity.code != "201" && entity.code != "2001") {
            AppUtil.showRespMsgAndCode(entity)
        }
    }
}
