/*
 * Fetches exercise types for a province, study type and subject, and publishes the data to
 * exerciseStructureLiveData. A response that is not successful, or a successful one without
 * structure entries, is posted to errorLiveData under getExerciseTypes.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun EBankViewModel.requestExerciseTypes(provinceID: String, studyType: String, subjectID: String) {
    val entity = eBankRepository.getExerciseTypes(provinceID, studyType, subjectID)
    if (entity.isSuccess()) {
        try {
            // Null data, or a null or empty structure, counts as an error even on success; unlike
            // the failure branch, this shows no response message.
            if (entity.data?.structure.isNullOrEmpty()) {
                errorLiveData.value = LiveDataErrorBean("getExerciseTypes", entity)
            } else {
                exerciseStructureLiveData.value = entity.data
            }
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getExerciseTypes", entity)
    }
}
