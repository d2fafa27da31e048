/*
 * Fetches the exercises for one ID and posts them to videoPointExercisesLiveData. A failed
 * response has no else branch, so nothing is shown or posted.
 */
package com.dallalor.zenratia.viewmodel

/**
 * 获取某个知识点下的练习题
 */
class GetVideoExercisesAction(private val viewModel: StudyViewModel, private val ID: String) {
    suspend fun execute() {
        val entity = viewModel.studyRepository.getVideoExercises(ID)
        if (entity.isSuccess) {
            try {
                // Null data is replaced with an empty list, so observers never receive null on
                // success.
                if (entity.data == null) {
                    entity.data = ArrayList()
                }
                viewModel.videoPointExercisesLiveData.value = entity.data
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        }
    }
}
