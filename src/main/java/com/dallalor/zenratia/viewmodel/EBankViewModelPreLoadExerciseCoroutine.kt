/*
 * Loads one exercise through eBankRepository and publishes it on preLoadExerciseLiveData. It falls
 * back to preLoadExerciseFromServer when the returned item has a null or empty ID.
 */
package com.dallalor.zenratia.viewmodel

internal class EBankViewModelPreLoadExerciseCoroutine(private val viewModel: EBankViewModel,
                                                      private val exerciseID: String) {

    suspend operator fun invoke() {
        // The repository call sits outside the try, so its exceptions reach the caller.
        val exerciseItemBean = viewModel.eBankRepository.getEBankExercises(exerciseID)
        try {
            if(!exerciseItemBean.ID.isNullOrEmpty()) {
                viewModel.preLoadExerciseLiveData.value = exerciseItemBean
            } else {
                viewModel.preLoadExerciseFromServer(exerciseID)
            }
        } catch (ex: Exception) {
            viewModel.processRuntimeException(ex)
        }
    }
}
