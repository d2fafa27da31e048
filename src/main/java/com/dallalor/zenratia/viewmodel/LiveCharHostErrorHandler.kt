/*
 * Posts the "getLiveCharHost" error tag for any throwable, ignoring its details.
 */
package com.dallalor.zenratia.viewmodel

internal class LiveCharHostErrorHandler(private val viewModel: ProductViewModel) : (Throwable) -> Unit {
  override fun invoke(throwable: Throwable) {
    viewModel.errorLiveData.value = "getLiveCharHost"
  }
}
