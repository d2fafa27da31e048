/*
 * On exception it posts a fixed label naming the failed request instead of the throwable's
 * message.
 */
package com.dallalor.zenratia.viewmodel

fun ProductViewModel.ProductsBySearchUrlOnError(it: Throwable){
    errorLiveData.value = "getProductsBySearchUrl"
}
