/*
 * Fetches study flow records for the given params. On success it posts entity.data to
 * studyFlowsLiveData; on a failed response it toasts the message and posts an error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

class FindUserStudyFlowRecordCall(val model: StudyViewModel, val params: HashMap<String, String>) {
    suspend fun invoke() {
        val entity = model.studyRepository.findUserStudyFlowRecord(params)
        if (entity.isSuccess) {
            try {
                model.studyFlowsLiveData.value = entity.data
            } catch (e: Exception) {
                model.processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(entity.message)
            // This tag matches the thrown-error handler's, so observers see one key for both ways
            // the request can fail.
            model.errorLiveData.value = LiveDataErrorBean("findUserStudyFlowRecord", entity)
        }
    }
}
