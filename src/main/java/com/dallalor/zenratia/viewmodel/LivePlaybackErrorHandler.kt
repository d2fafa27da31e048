/*
 * Shows a toast for a thrown class playback-list failure and posts an error under the same tag the
 * index handler uses.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

// 获取直播回放列表错误
internal fun StudyViewModel.onLivePlaybackError(it: Throwable) {
    showErrorToast(it)
    errorLiveData.value = LiveDataErrorBean("getLivePlaybackList",it)
}
