/*
 * Reports a failed filter request by posting the throwable's message to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

fun ProductViewModel.ProdFilterOnError(it: Throwable){
    errorLiveData.value = it.message
}
