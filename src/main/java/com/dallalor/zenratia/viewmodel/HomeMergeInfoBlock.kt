/*
 * Fetches home merge info with the given params, publishing the result data on success and posting
 * the "getHomeMergeInfo" error tag otherwise.
 */
package com.dallalor.zenratia.viewmodel

internal class HomeMergeInfoBlock(private val viewModel: ProductViewModel, private val params: Map<String, String>) :
    suspend () -> Unit {
    override suspend fun invoke() {
        val data = viewModel.repository.getHomeMergeInfo(params)
        if (data.isSuccess) {
            viewModel.homemergeLiveData.value = data.data
        } else {
            viewModel.errorLiveData.value = "getHomeMergeInfo"
        }
    }
}
