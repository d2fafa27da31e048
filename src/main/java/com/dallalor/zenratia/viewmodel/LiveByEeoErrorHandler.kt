/*
 * Posts the "getLiveByEeo" tag for any throwable, without showing a toast.
 */
package com.dallalor.zenratia.viewmodel

internal class LiveByEeoErrorHandler(private val viewModel: ProductViewModel) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        viewModel.errorLiveData.value = "getLiveByEeo"
    }
}
