/*
 * Reports a free-products failure by toasting the throwable and publishing a tagged error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

fun ProductsViewModel.handleFreeProdsError(it: Throwable) {
    showErrorToast(it)
    errorLiveData.value = LiveDataErrorBean("getFreeProds", it)
}
