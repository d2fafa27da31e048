/*
 * Handles a thrown mistakes-set request failure by showing an error toast and posting it to
 * errorLiveData under getMistakesList.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class MistakesSetErrorHandler(private val viewModel: ExerciseViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getMistakesList", it)
    }
}
