/*
 * Loads the subject list into exerciseSubjectListLiveData; a refused response, or a null or empty
 * list, reports an error tagged getExerciseSubjectList.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 加载科目列表
 */
suspend fun ExerciseViewModel.loadSubjectList() {
    val entity = exerciseRepository.getExerciseSubjectList()
    if (entity.isSuccess) {
        try {
            // Null or empty data on success is reported as an error without a server message, so
            // this only ever publishes a non-empty list.
            if (entity.data != null && entity.data.isNotEmpty())
                exerciseSubjectListLiveData.value = entity.data
            else
                errorLiveData.value = LiveDataErrorBean("getExerciseSubjectList", entity)
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getExerciseSubjectList", entity)
    }
}
