/*
 * On a thrown reset-answer request failure, shows an error toast and posts it to errorLiveData
 * under the resetExerciseAnswer tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class ResetExerciseAnswerErrorHandler(private val viewModel: ExerciseViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("resetExerciseAnswer", it)
    }
}
