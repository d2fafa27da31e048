/*
 * Handles thrown errors for the subject request the same way loadStudyProdSubject handles a failed
 * response.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class StudyProdSubjectErrorHandler(
    private val local: String?,
    private val viewModel: StudyViewModel
) : (Throwable) -> Unit {
    /**
     * When a local copy exists, the error is silently dropped and the cached subjects stay in use.
     */
    override fun invoke(it: Throwable) {
        // 若本地没有数据，则发送一个空列表并提示错误
        if (local.isNullOrEmpty()) {
            viewModel.studyProjectLiveData.value = ArrayList()
            viewModel.showErrorToast(it)
            viewModel.errorLiveData.value = LiveDataErrorBean("getStudyProdSubject", it)
        }
    }
}
