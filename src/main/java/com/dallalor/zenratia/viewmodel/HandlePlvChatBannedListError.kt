/*
 * Toasts a failed Plv chat banned-list request, then posts the throwable to errorLiveData under
 * getPlvChatBannedList.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal fun StudyViewModel.handlePlvChatBannedListError(it: Throwable) {
    showErrorToast(it)
    errorLiveData.value = LiveDataErrorBean("getPlvChatBannedList", it)
}
