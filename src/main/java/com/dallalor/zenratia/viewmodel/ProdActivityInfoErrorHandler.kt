/*
 * On a thrown activity info failure, records specID in the view model's prodActSet, creating the
 * set on first use, then posts an error tagged "getProdActivityInfo".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class ProdActivityInfoErrorHandler(
    private val viewModel: ProductsViewModel,
    private val specID: String
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        if (viewModel.prodActSet == null) {
            viewModel.prodActSet = HashSet()
        }
        // Adding a spec that is already recorded leaves the set unchanged.
        viewModel.prodActSet?.add(specID)
        viewModel.errorLiveData.value = LiveDataErrorBean("getProdActivityInfo", throwable)
    }
}
