/*
 * Loads live course statistics, needing no parameters, into liveStatisticsLiveData; a response
 * that is not successful is shown with its message and code and posted as getLiveCourseStatistics.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun StudyViewModel.loadLiveCourseStatistics() {
    val baseEntity = studyRepository.getLiveCourseStatistics()
    if (baseEntity.isSuccess()) {
        try {
            liveStatisticsLiveData.value = baseEntity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(baseEntity)
        errorLiveData.value = LiveDataErrorBean("getLiveCourseStatistics", baseEntity)
    }
}
