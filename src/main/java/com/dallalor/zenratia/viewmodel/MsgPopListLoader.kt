/*
 * Passes the given parameters to the repository's message pop list request and publishes the
 * returned data to popMsgsLiveData. A non-success response posts an error tagged "getMsgPopList",
 * the tag MsgPopListErrorHandler also uses.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class MsgPopListLoader(
    private val viewModel: ProductsViewModel,
    private val params: HashMap<String, String>
) {
    suspend operator fun invoke() {
        val response = viewModel.repository.getMsgPopList(params)
        if (response.isSuccess()) {
            try {
                viewModel.popMsgsLiveData.value = response.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }

        } else {
            viewModel.errorLiveData.value = LiveDataErrorBean("getMsgPopList", response)
        }
    }
}
