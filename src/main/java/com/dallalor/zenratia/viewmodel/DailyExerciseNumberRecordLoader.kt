/*
 * Fetches the daily exercise record and publishes it to dailyExerciseNumberLiveData; a response
 * that is not successful is shown and posted to errorLiveData instead.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

/** 获取每日做题数量记录 */
internal suspend fun StudyViewModel.loadDailyExerciseNumberRecord(params: HashMap<String, String>) {
    val baseEntity = studyRepository.getDailyExerciseNumberRecord(params)
    if (baseEntity.isSuccess()) {
        try {
            dailyExerciseNumberLiveData.value = baseEntity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(baseEntity)
        errorLiveData.value = LiveDataErrorBean("getDailyExerciseNumberRecord", baseEntity)
    }
}
