/*
 * On a thrown status request failure, publishes a new IntegralProdStatus with only specID set
 * here, so observers still receive a status for that spec instead of an error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.IntegralProdStatus

internal class IntegralProdStatusErrorHandler(
    private val specID: String,
    private val viewModel: ProductsViewModel
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        IntegralProdStatus().let {
            it.specID = specID
            viewModel.integralProdStatusLiveData.value = it
        }

    }
}
