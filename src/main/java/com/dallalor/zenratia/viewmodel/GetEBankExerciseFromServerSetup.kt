/*
 * Fills a CoroutineCallback for a single-exercise load with a fetch block bound to this ID and
 * view model, and with the matching error handler.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback

internal class GetEBankExerciseFromServerSetup(
    private val exerciseID: String,
    private val viewModel: EBankViewModel
) : (CoroutineCallback) -> Unit {
    override fun invoke(coroutineCallback: CoroutineCallback) {
        coroutineCallback.block = GetEBankExerciseBlock(exerciseID, viewModel)::invoke
        coroutineCallback.onError = GetEBankExerciseErrorHandler(viewModel)
    }
}
