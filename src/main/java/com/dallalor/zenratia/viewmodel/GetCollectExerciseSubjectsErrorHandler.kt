/*
 * Handles a thrown getCollectExerciseSubjects failure: shows an error toast through the view
 * model, then posts an error bean with that tag to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class GetCollectExerciseSubjectsErrorHandler(
    private val viewModel: UserViewModel
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value =
            LiveDataErrorBean("getCollectExerciseSubjects", it)
    }
}
