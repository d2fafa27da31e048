/*
 * Fetches exercise subjects from eBankRepository and publishes the returned data to
 * exerciseSubjectsLiveData. A response that is not successful has its message and code shown
 * through AppUtil and is posted to errorLiveData instead.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun EBankViewModel.requestExerciseSubjects(provinceID: String, studyType: String) {
    val entity = eBankRepository.getExerciseSubjects(provinceID, studyType)
    if (entity.isSuccess()) {
        // An exception while publishing goes to processRuntimeException, not to errorLiveData.
        try {
            exerciseSubjectsLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getExerciseSubjects", entity)
    }
}
