/*
 * On exception it posts a fixed label naming the request rather than the throwable's message.
 */
package com.dallalor.zenratia.viewmodel

fun ProductViewModel.ProductsOnError(it: Throwable){
    errorLiveData.value = "getProducts"
}
