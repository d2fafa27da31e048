/*
 * Fetches lives for the request bean and publishes the repository result directly, with no success
 * check.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.RequestProductBean

internal class LivesBlock(private val viewModel: ProductViewModel, private val reqBean: RequestProductBean) : suspend () -> Unit {
  override suspend fun invoke() {
    viewModel.prodLivesLiveData.value = viewModel.repository.getLives(reqBean)
  }
}
