/*
 * Shows a toast for a thrown playback-list failure and posts it to errorLiveData under the
 * getLivePlaybackList tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

// 获取直播回放列表错误
internal fun StudyViewModel.onIndexLivePlaybackError(it: Throwable) {
    showErrorToast(it)
    errorLiveData.value = LiveDataErrorBean("getLivePlaybackList",it)
}
