/*
 * Reports a failed fetch of the user's own answers by toasting the throwable and publishing it to
 * errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 获取自己提交过的答案异常
 */
internal class GetMyAnswersErrorHandler(private val viewModel: PaperViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getMyAnswers", it)
    }
}
