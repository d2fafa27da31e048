/*
 * When the status request fails, posts an empty ProdDetailStatus carrying only specID, so
 * observers still learn which spec finished.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.ProdDetailStatus

/**
 * @see ProductsViewModel.getProdStatus
 */

internal class ProdStatusError(private val specID: String, private val model: ProductsViewModel) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        model.prodDetailStatusLiveData.value = ProdDetailStatus().apply { this.specID = specID }
    }
}
