/*
 * Fetches a paper's parse data and publishes it to paperParseLiveData only when its payload fits
 * its paper type; otherwise it posts a getPaperParse error, showing the response message only when
 * the request itself failed.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

 suspend fun KaoShiViewModel.loadPaperParse(params: HashMap<String, String>) {
    val entity = kaoShiRepository.getPaperParse(params)
    if (entity.isSuccess) {
        val data = entity.data
        // paperType 2 needs a non-empty subPaperList; any other type, and null data, needs a
        // non-empty newUrl.
        if (data?.paperType == 2) {
            if (data != null && data.subPaperList != null && !data.subPaperList!!.isEmpty()) {
                try {
                    paperParseLiveData.value = data
                } catch (e : Exception) {
                    processRuntimeException(e)
                }
            } else {
                // The request succeeded but the payload is unusable, so the error is posted with
                // no message.
                errorLiveData.value = LiveDataErrorBean("getPaperParse", entity)
            }
        } else {
            if (data != null && data.newUrl != null && data.newUrl!!.length > 0) {
                try {
                    paperParseLiveData.value = data
                } catch (e : Exception) {
                    processRuntimeException(e)
                }
            } else {
                errorLiveData.value = LiveDataErrorBean("getPaperParse", entity)
            }
        }

    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getPaperParse", entity)

    }
}
