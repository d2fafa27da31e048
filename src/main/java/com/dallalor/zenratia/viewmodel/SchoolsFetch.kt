/*
 * Loads schools for the given query parameters and posts them to schoolsLiveData; an unsuccessful
 * or empty result posts the response to errorLiveData instead.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * @see ProductsViewModel.getSchools
 */

internal suspend fun schoolsFetch(model: ProductsViewModel, params: HashMap<String, String>) = model.run {
    val resp = repository.getSchools(params)
    if (resp.isSuccess && !resp.data.isNullOrEmpty()) {
        try {
            schoolsLiveData.value = resp.data
        } catch (e: Exception) {
            model.processRuntimeException(e)
        }
    } else {
        errorLiveData.value = LiveDataErrorBean("getSchools", resp)
    }
}
