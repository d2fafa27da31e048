/*
 * Fetches the exam paper list from the repository and publishes it to kaoShiPapersLiveData, even
 * when the request fails.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.util.AppUtil

//考试列表
suspend fun KaoShiViewModel.loadKaoShiPapers(params: HashMap<String, String>) {
    var entity = kaoShiRepository.getKaoShiPapers(params)
    try {
        if (!entity.isSuccess) {
            entity.data?.clear()
        }
        kaoShiPapersLiveData.value = entity.data
    } catch (e : Exception) {
        processRuntimeException(e)
    }
    // On failure, a non-null list is cleared before publishing; codes 201 and 2001 skip the
    // message.
    if(!entity.isSuccess && entity.code != "201" && entity.code != "2001")
        AppUtil.showRespMsgAndCode(entity)
}
