/*
 * Fetches live details and publishes them only if they carry a usable rtmpUrl or channelID;
 * otherwise it posts a getLiveInfo error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

// 获取直播详情
internal suspend fun StudyViewModel.loadLiveInfo(liveID: String) {
    val resp = studyRepository.getLiveInfo(liveID)
    // Passes with a non-empty rtmpUrl or a channelID containing a dash; null data fails both
    // checks.
    if (resp.isSuccess() && (resp.data?.rtmpUrl?.isNotEmpty() == true || resp.data?.channelID?.contains("-") == true)) {
        try {
            liveInfoLiveData.value = resp.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        // A successful response that fails the check still posts an error, but shows no message.
        if (!resp.isSuccess()){
            AppUtil.showRespMsgAndCode(resp)
        }
        errorLiveData.value = LiveDataErrorBean("getLiveInfo",resp)
    }
}
