/*
 * Fetches paper details and publishes them to paperInfoLiveData, or shows the response message and
 * posts a getPaperInfo error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

//获取试卷详情
suspend fun KaoShiViewModel.loadPaperInfo(params: HashMap<String, String>) {
    val entity = kaoShiRepository.getPaperInfo(params)
    // A success with null data takes the failure branch.
    if (entity.isSuccess && entity.data != null) {
        try {
            paperInfoLiveData.value = entity.data
        } catch (e : Exception) {
            processRuntimeException(e, "getPaperInfo", params)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getPaperInfo", entity)
    }
}
