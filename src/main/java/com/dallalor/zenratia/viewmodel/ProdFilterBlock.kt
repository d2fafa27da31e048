package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.RequestProductBean

/**
 * Posts response.data without checking isSuccess.
 */
suspend fun ProductViewModel.ProdFilterBlock(bean: RequestProductBean){
    val response = repository.getProdFilter(bean)
    prodFilterLiveData.value = response.data
}
