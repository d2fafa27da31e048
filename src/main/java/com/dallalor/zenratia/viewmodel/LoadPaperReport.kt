/*
 * Fetches a paper report and publishes it to kaoShiReportLiveData; on failure it shows the
 * response message and posts a getPaperReport error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

suspend fun KaoShiViewModel.loadPaperReport(params: HashMap<String, String>) {
    var entity = kaoShiRepository.getPaperReport(params)
    if (entity.isSuccess) {
        try {
            // Null data on success is published as is.
            kaoShiReportLiveData.value = entity.data
        } catch (e : Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getPaperReport", entity)
    }
}
