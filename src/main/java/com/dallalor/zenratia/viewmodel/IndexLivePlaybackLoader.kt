/*
 * Fetches the playback list for an index live item, attaches it to that item and publishes the
 * item. On a failed response it shows the response message and posts a getLivePlaybackList error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.StudyIndexLiveBean
import com.dallalor.zenratia.util.AppUtil

// 获取直播回放列表
internal suspend fun StudyViewModel.loadIndexLivePlaybackList(item: StudyIndexLiveBean) {
    val resp = studyRepository.getLivePlaybackList(item.ID)
    if (resp.isSuccess()) {
        try {
            // The caller's item is changed in place, so the object published is the same instance
            // that was passed in.
            item.playbackList = resp.data
            indexLivePlaybackLiveData.value = item
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(resp)
        errorLiveData.value = LiveDataErrorBean("getLivePlaybackList",resp)
    }
}
