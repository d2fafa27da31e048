/*
 * Fetches daily duration records for the given params. On success it posts entity.data to
 * dailyStudyDurationLiveData; on a failed response it toasts the message and posts an error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetDailyDurationRecordCall(val model: StudyViewModel, val params: HashMap<String, String>) {
    suspend fun invoke() {
        val entity = model.studyRepository.getDailyDurationRecord(params)
        if (entity.isSuccess) {
            // Observers run while the value is being set, so any exception they throw ends up in
            // this catch.
            try {
                model.dailyStudyDurationLiveData.value = entity.data
            } catch (e: Exception) {
                model.processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(entity.message)
            model.errorLiveData.value = LiveDataErrorBean("getDailyDurationRecord", entity)
        }
    }
}
