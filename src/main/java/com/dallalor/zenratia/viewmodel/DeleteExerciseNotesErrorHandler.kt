/*
 * Reports a failed note deletion by toasting the throwable, then publishing it to errorLiveData
 * under the deleteExerciseNotes tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 删除习题笔记异常
 */
internal class DeleteExerciseNotesErrorHandler(private val viewModel: PaperViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("deleteExerciseNotes", it)
    }
}
