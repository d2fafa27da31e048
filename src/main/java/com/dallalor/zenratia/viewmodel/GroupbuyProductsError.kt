/*
 * Publishes a group-buy fetch failure to errorLiveData tagged getGroupbuyProducts, without a
 * toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

fun ProductsViewModel.handleGroupbuyProductsError(it: Throwable) {
    errorLiveData.value = LiveDataErrorBean("getGroupbuyProducts", it)
}
