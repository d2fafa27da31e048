/*
 * Fetches other users' featured notes for one exercise, stamps the exerciseID on every note and
 * publishes the whole page to otherNotesLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 获取他人精选习题笔记
 */
internal suspend fun PaperViewModel.getFeaturedExerciseNotesRequest(
    exerciseID: String,
    params: HashMap<String, String>
) {
    val entity = paperRepository.getFeaturedExerciseNotes(exerciseID, params)
    val data = if (entity.isSuccess) entity.data else null
    val allData = data?.data
    // A successful response whose data or list is null, or whose list is empty, is reported to
    // errorLiveData like a failure.
    if (data != null && allData != null && allData.isNotEmpty()) {
        try {
            entity.data!!.data?.forEach { item -> item.exerciseID = exerciseID }
            otherNotesLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        errorLiveData.value = LiveDataErrorBean("getFeaturedExerciseNotes", entity)
    }
}
