/*
 * Shows a toast for a thrown live-list failure and posts a getLiveList error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

// 获取直播列表错误
internal fun StudyViewModel.onLiveListError(it: Throwable) {
    showErrorToast(it)
    errorLiveData.value = LiveDataErrorBean("getLiveList",it)
}
