/*
 * Requests live info with the given params and publishes the data on success; on failure it posts
 * the "getLiveByEeo" tag and shows the server message.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

internal class LiveByEeoBlock(
    private val viewModel: ProductViewModel,
    private val params: HashMap<String, String>
) :
    suspend () -> Unit {
    override suspend fun invoke() {
        val data = viewModel.repository.getLiveByEeo(params)
        if (data.isSuccess) {
            viewModel.liveInfoLiveData.value = data.data
        } else {
            viewModel.errorLiveData.value = "getLiveByEeo"
            ToastUtil.showToastShort(data.msg)
        }
    }
}
