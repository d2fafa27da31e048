/*
 * Posts a failed recently-studied request to errorLiveData without showing a toast, unlike the
 * sibling handlers.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal fun StudyViewModel.handleRecentlyStudyItemError(it: Throwable) {
    errorLiveData.value = LiveDataErrorBean("getRecentlyStudyItem", it)
}
