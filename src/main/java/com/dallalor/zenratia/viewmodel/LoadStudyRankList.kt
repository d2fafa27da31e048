/*
 * Fetches the ranking list for a date string. Success publishes the data to studyRankListLiveData;
 * failure shows the response message and code and posts an error tagged "getStudyRankList".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 获取排行榜.
 */
internal suspend fun StudyViewModel.loadStudyRankList(date: String) {
    val entity = studyRepository.getStudyRankList(date)
    if (entity.isSuccess()) {
        try {
            studyRankListLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getStudyRankList", entity)
    }
}
