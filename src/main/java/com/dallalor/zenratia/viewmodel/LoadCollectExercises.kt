/*
 * Loads collected exercises and routes the response by its success flag.
 */
package com.dallalor.zenratia.viewmodel

import java.util.HashMap

internal suspend fun loadCollectExercises(viewModel: ProductViewModel, params: HashMap<String, String>) {
    val exercises = viewModel.repository.getCollectExercises(params)
    if (exercises.isSuccess()) {
        viewModel.collectExerciseLiveData.value = exercises.data
    } else {
        // On failure, the previous exercise data stays in place.
        viewModel.errorLiveData.value = exercises.msg
    }
}
