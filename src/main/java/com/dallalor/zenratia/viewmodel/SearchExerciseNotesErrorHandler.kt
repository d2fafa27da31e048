/*
 * Turns an exception thrown by the note search into a toast plus an error tagged
 * searchExerciseNotes, matching the failed-response tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 筛选我的学析异常处理
 */
class SearchExerciseNotesErrorHandler(private val model: PaperViewModel) : ((Throwable) -> Unit) {
    override fun invoke(throwable: Throwable) {
        model.run {
            showErrorToast(throwable)
            errorLiveData.value = LiveDataErrorBean("searchExerciseNotes", throwable)
        }
    }
}
