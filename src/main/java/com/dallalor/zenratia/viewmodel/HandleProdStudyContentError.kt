/*
 * Toasts a failed study-content request, then posts the throwable to errorLiveData under
 * getProdStudyContent.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal fun StudyViewModel.handleProdStudyContentError(it: Throwable) {
    showErrorToast(it)
    errorLiveData.value = LiveDataErrorBean("getProdStudyContent", it)
}
