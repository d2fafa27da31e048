/*
 * Posts the search-URL product response to productsLiveData unchecked, the same way as the plain
 * product request.
 */
package com.dallalor.zenratia.viewmodel

suspend fun ProductViewModel.ProductsBySearchUrlBlock(params: HashMap<String, String>){
    productsLiveData.value = repository.getProductsBySearchUrl(params)
}
