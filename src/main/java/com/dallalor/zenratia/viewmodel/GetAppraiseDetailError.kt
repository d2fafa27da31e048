/*
 * Ignores the throwable and posts the fixed "getAppraiseDetail" tag to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

class GetAppraiseDetailError(private val viewModel: ProductViewModel) : (Throwable) -> Unit{
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = "getAppraiseDetail"
    }
}
