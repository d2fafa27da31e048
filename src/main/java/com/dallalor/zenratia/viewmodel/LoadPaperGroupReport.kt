/*
 * Fetches a paper group report and publishes it to kaoShiGroupReportLiveData; on failure it shows
 * the response message and posts a getPaperGroupReport error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

 suspend fun KaoShiViewModel.loadPaperGroupReport(params: HashMap<String, String>) {
    var entity = kaoShiRepository.getPaperGroupReport(params)
    if (entity.isSuccess) {
        try {
            // A successful response with null data is still published as null.
            kaoShiGroupReportLiveData.value = entity.data
        } catch (e : Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getPaperGroupReport", entity)
    }
}
