/*
 * Loads the detail status for one product spec and posts it to prodDetailStatusLiveData; a failure
 * posts an empty status holding only specID, not an error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.ProdDetailStatus

/**
 * @see ProductsViewModel.getProdStatus
 */

internal suspend fun prodStatusFetch(model: ProductsViewModel, prodID: String, specID: String) = model.run {
    val resp = repository.getProdStatus(prodID, specID)
    if (resp.isSuccess && resp.data != null) {
        // Stamps the requested specID so observers can match the result to its spec.
        resp.data?.specID = specID
        try {
            prodDetailStatusLiveData.value = resp.data
        } catch (e: Exception) {
            model.processRuntimeException(e)
        }
    } else {
        prodDetailStatusLiveData.value = ProdDetailStatus().apply { this.specID = specID }
    }
}
