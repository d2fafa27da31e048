/*
 * Configures a CoroutineCallback to fetch one exercise by ID from the server and to publish the
 * first returned item on preLoadExerciseLiveData. The ID is wrapped in a one-item list because the
 * repository call takes a list.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.util.AppUtil

internal class EBankViewModelPreLoadExerciseFromServerBlock(private val exerciseID: String,
                                                            private val viewModel: EBankViewModel): (CoroutineCallback) -> Unit {

    override fun invoke(it: CoroutineCallback) {
        it.setBlock {
            val exerciseIDs = arrayListOf<String>()
            exerciseIDs.add(exerciseID)
            val respData = viewModel.eBankRepository.getEBankExercise(exerciseIDs)
            if (respData.isSuccess) {
                try {
                    // A null or empty list leaves the LiveData untouched, so observers receive
                    // nothing.
                    if(!respData.data.isNullOrEmpty()) {
                        viewModel.preLoadExerciseLiveData.value = respData.data?.get(0)
                    }
                } catch (ex: Exception) {
                    viewModel.processRuntimeException(ex)
                }
            } else {
                AppUtil.showRespMsgAndCode(respData)
            }
        }
        // An empty error handler is registered, so nothing here reacts when the block fails.
        it.setOnError {  }
    }
}
