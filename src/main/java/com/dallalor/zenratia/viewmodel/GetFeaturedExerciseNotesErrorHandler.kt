/*
 * Publishes a failed featured-notes fetch to errorLiveData under the getFeaturedExerciseNotes tag,
 * without showing a toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 获取他人精选习题笔记异常
 */
internal class GetFeaturedExerciseNotesErrorHandler(private val viewModel: PaperViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value =
            LiveDataErrorBean("getFeaturedExerciseNotes", it)
    }
}
