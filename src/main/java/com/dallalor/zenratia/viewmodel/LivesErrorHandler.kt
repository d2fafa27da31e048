/*
 * Reports any throwable as the "getLives" error tag and discards the throwable.
 */
package com.dallalor.zenratia.viewmodel

internal class LivesErrorHandler(private val viewModel: ProductViewModel) : (Throwable) -> Unit {
  override fun invoke(throwable: Throwable) {
    viewModel.errorLiveData.value = "getLives"
  }
}
