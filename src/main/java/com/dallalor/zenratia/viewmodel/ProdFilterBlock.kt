package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.RequestProductBean

/**
 * Posts response.data even when isSuccess is false (the filter window then hides its loading bar),
 * and a failed response also goes to errorLiveData.
 */
suspend fun ProductViewModel.ProdFilterBlock(bean: RequestProductBean){
    val response = repository.getProdFilter(bean)
    prodFilterLiveData.value = response.data
    if (!response.isSuccess) errorLiveData.value = response
}
