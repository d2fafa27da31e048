/*
 * Loads experience live products for a project and area and publishes the inner list, which may be
 * null because no emptiness check is made. A failed response posts an error bean instead.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal suspend fun ProductsViewModel.loadExperienceLiveProd(proj: String, area: String) {
    val baseEntity = repository.getExperienceLiveProd(proj, area)
    if (baseEntity.isSuccess) {
        try {
            val pageData = baseEntity.data
            experienceLiveProdsLiveData.value = pageData?.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        errorLiveData.value =
            LiveDataErrorBean("getExperienceLiveProd", baseEntity)
    }
}
