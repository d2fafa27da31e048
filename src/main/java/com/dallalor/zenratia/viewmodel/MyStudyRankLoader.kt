/*
 * Fetches the user's study ranking with the given query parameters and publishes the response
 * data. A failed response shows its message and posts a getMyStudyRank error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

// 获取我学习的排行榜
internal suspend fun StudyViewModel.loadMyStudyRank(params: HashMap<String, String>) {
    val resp = studyRepository.getMyStudyRank(params)
    if (resp.isSuccess()) {
        try {
            myStudyRankLiveData.value = resp.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(resp)
        errorLiveData.value = LiveDataErrorBean("getMyStudyRank",resp)
    }
}
