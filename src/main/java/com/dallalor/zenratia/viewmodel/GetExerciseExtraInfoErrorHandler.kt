/*
 * Reports a failed extra-info fetch by toasting the throwable, then publishing it to errorLiveData
 * under the getExerciseExtraInfo tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 获取习题扩展信息异常
 */
internal class GetExerciseExtraInfoErrorHandler(private val viewModel: PaperViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getExerciseExtraInfo", it)
    }
}
