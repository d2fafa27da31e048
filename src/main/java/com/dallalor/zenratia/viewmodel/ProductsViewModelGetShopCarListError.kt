/*
 * Error callback that posts the given Throwable to errorLiveData, tagged "getShopCarList", so
 * observers can tell which request failed.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class ProductsViewModelGetShopCarListError(private val model: ProductsViewModel) :
    Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        model.errorLiveData.value = LiveDataErrorBean("getShopCarList", it)
    }
}
