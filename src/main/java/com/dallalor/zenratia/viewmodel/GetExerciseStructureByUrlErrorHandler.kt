/*
 * Handles an error thrown by the URL-based structure load by passing it to showErrorToast, then
 * posting a bean tagged "getExerciseStructure".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class GetExerciseStructureByUrlErrorHandler(private val viewModel: EBankViewModel) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        viewModel.showErrorToast(t)
        viewModel.errorLiveData.value = LiveDataErrorBean("getExerciseStructure", t)
    }
}
