/*
 * Implements (Throwable) -> Unit: shows the error through the view model's showErrorToast, then
 * posts it to errorLiveData under the tag getExerciseSubjects.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class ExerciseSubjectsErrorHandler(private val viewModel: EBankViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getExerciseSubjects", it)
    }

}
