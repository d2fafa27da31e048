/*
 * Handles a thrown subject-list request failure by showing an error toast and posting it to
 * errorLiveData under that request's tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class SubjectListErrorHandler(private val viewModel: ExerciseViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getExerciseSubjectList", it)
    }
}
