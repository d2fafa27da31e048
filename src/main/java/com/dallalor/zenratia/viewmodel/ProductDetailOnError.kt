/*
 * Handles an exception from the detail request by showing an error toast and posting the message
 * to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

fun ProductViewModel.ProductDetailOnError(it: Throwable){
    showErrorToast(it)
    errorLiveData.value = it.message
}
