/*
 * Requests the day live status and publishes its data to daysLiveStatusLiveData, or shows the
 * response's message and code and posts an error tagged getDayLiveStatus.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun StudyViewModel.loadDayLiveStatus(params: HashMap<String, String>) {
    val baseEntity = studyRepository.getDayLiveStatus(params)
    if (baseEntity.isSuccess()) {
        try {
            daysLiveStatusLiveData.value = baseEntity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(baseEntity)
        errorLiveData.value = LiveDataErrorBean("getDayLiveStatus", baseEntity)
    }
}
