/*
 * Requests a study flow ID through the view model's repository, then posts either the returned
 * flowID or an error tagged getStudyFlowID to the view model's LiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 获取学习流水号的实现
 */
suspend fun getStudyFlowIdBlock(model: PaperViewModel, params: HashMap<String, String>) {
    val entity = model.paperRepository.getStudyFlowID(params)
    if (entity.isSuccess()) {
        try {
            // When data is null the safe call posts null. Setting value off the main thread
            // throws, and the catch passes that to processRuntimeException.
            model.studyFlowIDLiveData.value = entity.data?.get("flowID")
        } catch (e: Exception) {
            model.processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        model.errorLiveData.value = LiveDataErrorBean("getStudyFlowID", entity)
    }
}
