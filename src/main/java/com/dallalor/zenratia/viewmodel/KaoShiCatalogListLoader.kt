/*
 * Requests the KaoShi catalog list with the given params and publishes it to
 * kaoshiCatalogLiveData; an unsuccessful response has its message and code shown and is posted to
 * errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun StudyViewModel.loadKaoShiCatalogList(params: HashMap<String, String>) {
    val baseEntity = studyRepository.getKaoShiCatalogList(params)
    if (baseEntity.isSuccess()) {
        try {
            kaoshiCatalogLiveData.value = baseEntity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(baseEntity)
        errorLiveData.value = LiveDataErrorBean("getKaoShiCatalogList", baseEntity)
    }
}
