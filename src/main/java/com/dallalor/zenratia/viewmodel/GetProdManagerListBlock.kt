/*
 * Publishes whether the user has manager rights: true only for a successful response whose nested
 * data list is non-empty, false otherwise.
 */
package com.dallalor.zenratia.viewmodel

suspend fun ProductsViewModel.getProdManagerListBlock(prodID: String) {
    val response = repository.getProdManagerList(prodID)
    if (response.isSuccess && response.data?.data?.isNotEmpty() == true) {//return data is success
        prodManagerLiveData.value = true
    } else {//请求接口失败，按无管理权限处理
        prodManagerLiveData.value = false
    }
}
