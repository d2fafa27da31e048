/*
 * Fetches a province's daily exercises for a date and publishes them unchanged to
 * dailyExercisesIntroLiveData; a failed response shows its message and posts an error tagged
 * getDailyExerciseIntro.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun EBankViewModel.getDailyExerciseIntroBody(provinceID: String, date: String) {
    val resp = eBankRepository.getDailyExercise(provinceID, date)
    if (!resp.isSuccess()) {
        AppUtil.showRespMsgAndCode(resp)
        errorLiveData.value = LiveDataErrorBean("getDailyExerciseIntro", resp)
        return
    }
    try {
        dailyExercisesIntroLiveData.value = resp.data
    } catch (e: Exception) {
        processRuntimeException(e)
    }
}
