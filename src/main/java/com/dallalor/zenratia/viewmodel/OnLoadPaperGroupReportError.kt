/*
 * Passes a failure to showErrorToast and posts it with loadPaperGroupReport's error tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

fun KaoShiViewModel.onLoadPaperGroupReportError(it : Throwable) {
    this.showErrorToast(it)
    errorLiveData.value = LiveDataErrorBean("getPaperGroupReport", it)
}
