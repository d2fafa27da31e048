/*
 * Collects a product through the repository. On success it posts only the response's data field to
 * collectProductLiveData; otherwise it toasts the server message and reports the failure.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

internal class CollectProductBlock(private val model: ProductViewModel, private val params: HashMap<String, String>) :
    suspend () -> Unit {
    override suspend fun invoke() {
        val data = model.repository.collectProduct(params)
        if (data.isSuccess) {
            model.collectProductLiveData.value = data.data
        } else {
            ToastUtil.showToastShort(data.msg)
            // Unlike the other blocks, this posts the whole response object rather than a string
            // tag, so errorLiveData observers must handle both kinds of value.
            model.errorLiveData.value = data
        }
    }
}
