/*
 * Maps any thrown exception to the same "getHomeMergeInfo" error tag the block uses.
 */
package com.dallalor.zenratia.viewmodel

internal class HomeMergeInfoErrorHandler(private val viewModel: ProductViewModel) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        viewModel.errorLiveData.value = "getHomeMergeInfo"
    }
}
