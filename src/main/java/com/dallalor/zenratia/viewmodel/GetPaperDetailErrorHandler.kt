/*
 * Posts a tagged paper-detail error for thrown failures, without showing any toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal fun PaperViewModel.handleGetPaperDetailError(it: Throwable) {
    errorLiveData.value = LiveDataErrorBean("getPaperDetail", it)
}
