/*
 * Reports a failed catalog request by posting the throwable's message as the error.
 */
package com.dallalor.zenratia.viewmodel

fun ProductViewModel.PkgProdCatalogOnError(it: Throwable){
    errorLiveData.value = it.message
}
