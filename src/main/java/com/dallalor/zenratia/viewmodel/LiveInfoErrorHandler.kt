/*
 * Shows a toast for a thrown live-info failure and posts a getLiveInfo error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

// 获取直播详情错误
internal fun StudyViewModel.onLiveInfoError(it: Throwable) {
    showErrorToast(it)
    errorLiveData.value = LiveDataErrorBean("getLiveInfo",it)
}
