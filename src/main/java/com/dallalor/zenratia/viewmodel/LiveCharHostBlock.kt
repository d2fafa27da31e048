/*
 * Reuses the getLiveByEeo request but publishes only the live chat host string, treating an empty
 * or missing host as a failure.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveInfoBean

internal class LiveCharHostBlock(private val viewModel: ProductViewModel, private val params: HashMap<String, String>) : suspend () -> Unit {
  override suspend fun invoke() {
    val data = viewModel.repository.getLiveByEeo(params)
    if (data.isSuccess) {
      // A null data or host gives length 0, so the cast below only runs on non-null data.
      if ((data.data?.liveChatHost?.length ?: 0) > 0) {
        viewModel.chatHostLiveData.value = (data.data as LiveInfoBean).liveChatHost
      } else {
        viewModel.errorLiveData.value = "getLiveCharHost"
      }
    } else {
      viewModel.errorLiveData.value = "getLiveCharHost"
    }
  }
}
