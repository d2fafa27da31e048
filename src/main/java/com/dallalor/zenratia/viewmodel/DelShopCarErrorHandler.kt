/*
 * Posts a Throwable to the view model's errorLiveData tagged "delShopCar", without showing any
 * toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class DelShopCarErrorHandler(private val viewModel: ProductsViewModel) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("delShopCar", it)
    }
}
