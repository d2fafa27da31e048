/*
 * Submits a finished paper with the given parameters and publishes a successful result on
 * finishPaperLiveData. A failed result shows its message and code and posts a "submitAnswer"
 * error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

suspend fun PaperViewModel.submitPaperRequest(params: HashMap<String, String>) {
    val result = paperRepository.submitPaper(params)
    if (result.isSuccess()) {
        // Assigning LiveData.value throws when not on the main thread, so any such exception goes
        // to processRuntimeException instead of escaping this function.
        try {
            finishPaperLiveData.value = result
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(result)
        errorLiveData.value = LiveDataErrorBean("submitAnswer", result)
    }
}
