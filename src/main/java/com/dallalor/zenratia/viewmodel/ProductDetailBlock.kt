/*
 * Loads product detail and publishes it after copying isBuy into myIsBuy. On failure it shows the
 * response message as a short toast and posts the response to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

suspend fun ProductViewModel.ProductDetailBlock(params: HashMap<String, String>){
    val response = repository.getProductDetail(params)
    if (response.isSuccess) {
        response.data!!.myIsBuy = response.data!!.isBuy
        productDetailLiveData.value = response.data
    } else {
        ToastUtil.showToastShort(response.msg)
        errorLiveData.value = response
    }
}
