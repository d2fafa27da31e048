/*
 * Fetches one exercise by ID and publishes the response as is; an exception while publishing is
 * reported with the exercise ID.
 */
package com.dallalor.zenratia.viewmodel

internal suspend fun EBankViewModel.getEBankExerciseBody(exerciseID: String) {
    val resp = eBankRepository.getEBankExercises(exerciseID)
    try {
        eBankExerciseLiveData.value = resp
    } catch (e: Exception) {
        processRuntimeException(e, "getEBankExercise", "exerciseID:$exerciseID")
    }
}
