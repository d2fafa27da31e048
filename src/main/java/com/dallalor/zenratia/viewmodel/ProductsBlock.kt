/*
 * Posts the whole repository response, successful or not, to productsLiveData without checking it.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.RequestProductBean

suspend fun ProductViewModel.ProductsBlock(bean: RequestProductBean){
    productsLiveData.value = repository.getProducts(bean)
}
