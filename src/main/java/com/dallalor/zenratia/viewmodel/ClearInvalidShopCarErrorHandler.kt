/*
 * Posts a Throwable to errorLiveData tagged "clearInvalidShopCar"; unlike the add-to-cart handler,
 * it shows no toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class ClearInvalidShopCarErrorHandler(private val viewModel: ProductsViewModel) :
    (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("clearInvalidShopCar", it)
    }

}
