/*
 * Error handler that posts the failure's message, which may be null, into errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

class DelCollectProContentsError(private val viewModel: ProductViewModel) : (Throwable) -> Unit{
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = it.message
    }
}
