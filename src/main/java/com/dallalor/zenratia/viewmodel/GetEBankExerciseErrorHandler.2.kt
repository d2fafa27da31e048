package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * Toasts the throwable, then posts an error tagged "getEBankExercise", the block's own tag.
 */
internal class GetEBankExerciseErrorHandler(private val viewModel: EBankViewModel) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        viewModel.showErrorToast(t)
        viewModel.errorLiveData.value = LiveDataErrorBean("getEBankExercise", t)
    }
}
