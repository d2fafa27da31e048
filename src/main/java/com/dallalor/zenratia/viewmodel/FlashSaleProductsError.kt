/*
 * Publishes a flash-sale fetch failure to errorLiveData tagged getFlashSaleProducts, without a
 * toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

fun ProductsViewModel.handleFlashSaleProductsError(it: Throwable) {
    errorLiveData.value = LiveDataErrorBean("getFlashSaleProducts", it)
}
