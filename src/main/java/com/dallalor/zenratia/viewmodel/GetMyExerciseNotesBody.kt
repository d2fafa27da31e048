/*
 * Loads exercise notes through the repository and publishes the list only when the request
 * succeeds with at least one note.
 */
package com.dallalor.zenratia.viewmodel

import java.util.HashMap

internal suspend fun PaperViewModel.getMyExerciseNotesBody(params: HashMap<String, String>) {
    val result = paperRepository.getMyExerciseNotes(params)
    if (result.isSuccess && !result.data?.data.isNullOrEmpty()) {
        try {
            myNotesLiveData.value = result.data?.data//所有笔记
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    }
}
