/*
 * Invoking it fills a CoroutineCallback's block and error handler for one appraise-detail request.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

internal class AppraiseDetailSafeLaunch(
        private val prodID: String,
        private val targetType: String,
        private val targetID: String,
        private val viewModel: ProductViewModel)
    : Function1<CoroutineCallback, Unit> {
    override fun invoke(safeLaunch: CoroutineCallback) = safeLaunch.run {
        // The identifiers are fixed at construction, so each instance always fetches the same
        // target.
        block = { viewModel.getAppraiseDetailRequest(prodID, targetType, targetID) }
        onError = GetAppraiseDetailError(viewModel)
    }
}
