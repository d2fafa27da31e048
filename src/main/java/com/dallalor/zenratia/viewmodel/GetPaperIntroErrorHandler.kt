/*
 * Handles thrown paper-intro failures: error toast first, then a tagged error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal fun PaperViewModel.handleGetPaperIntroError(it: Throwable) {
    showErrorToast(it)

    errorLiveData.value = LiveDataErrorBean("getPaperIntro", it)
}
