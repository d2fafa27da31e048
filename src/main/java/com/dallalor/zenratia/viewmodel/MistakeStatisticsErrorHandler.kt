/*
 * On a thrown mistake-statistics request failure, shows an error toast and posts it to
 * errorLiveData with that request's tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class MistakeStatisticsErrorHandler(private val viewModel: ExerciseViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getExerciseMistakesStatistics", it)
    }
}
