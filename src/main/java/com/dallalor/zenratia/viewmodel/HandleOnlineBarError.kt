/*
 * Shows a toast for a failed online-bar request and posts the throwable to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal fun StudyViewModel.handleOnlineBarError(it: Throwable) {
    showErrorToast(it)
    errorLiveData.value = LiveDataErrorBean("getOnlineBar", it)
}
