/*
 * Error callback for the study exercises request: it shows a toast for the throwable and posts it
 * on errorLiveData under the getStudyExercises tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class EBankViewModelGetStudyExercisesErrorHandler(private val viewModel: EBankViewModel): (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getStudyExercises", it)
    }
}
