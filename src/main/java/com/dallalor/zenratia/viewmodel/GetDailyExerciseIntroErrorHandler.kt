/*
 * Handles a failure of the daily exercise intro load by toasting the throwable and posting an
 * error tagged getDailyExerciseIntro.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class GetDailyExerciseIntroErrorHandler(private val viewModel: EBankViewModel) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        viewModel.showErrorToast(e)
        viewModel.errorLiveData.value = LiveDataErrorBean("getDailyExerciseIntro", e)
    }
}
