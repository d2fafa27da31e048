/*
 * Fetches the integral status of one product spec and publishes it to integralProdStatusLiveData.
 * A non-success response or null data never reaches observers as an error. Instead a new
 * IntegralProdStatus carrying the spec ID is published, matching what
 * IntegralProdStatusErrorHandler does for thrown failures.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.IntegralProdStatus

internal class IntegralProdStatusLoader(
    private val viewModel: ProductsViewModel,
    private val prodID: String,
    private val specID: String
) {
    suspend operator fun invoke() {
        val response = viewModel.repository.getIntegralProdStatus(prodId = prodID, specID = specID)
        if (response.isSuccess() && response.data != null) {
            // The response is stamped with the requested spec ID so observers can match the status
            // to the spec it was asked for.
            response.data!!.specID = specID
            try {
                viewModel.integralProdStatusLiveData.value = response.data
            } catch (e: Exception) {
               viewModel.processRuntimeException(err = e)
            }

        } else {
            // Failed or empty response: publish an empty status for this spec
            IntegralProdStatus().let {
                it.specID = specID
                viewModel.integralProdStatusLiveData.value = it
            }
        }
    }
}
