/*
 * Fetches playback entries by a class live item's liveID, stores them on that item and publishes
 * it. A failed response shows its message and posts an error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.ClassLiveBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

// 获取直播回放列表
internal suspend fun StudyViewModel.loadLivePlaybackList(item: ClassLiveBean) {
    // Uses the same repository call and error tag as the index loader but publishes to
    // livePlaybackLiveData.
    val resp = studyRepository.getLivePlaybackList(item.liveID)
    if (resp.isSuccess()) {
        try {
            item.playbackList = resp.data
            livePlaybackLiveData.value = item
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(resp)
        errorLiveData.value = LiveDataErrorBean("getLivePlaybackList",resp)
    }
}
