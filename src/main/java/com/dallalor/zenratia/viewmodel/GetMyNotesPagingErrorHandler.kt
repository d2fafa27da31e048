/*
 * Handles thrown failures of the notes page request: toast, then tagged error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal fun PaperViewModel.handleGetMyNotesPagingError(it: Throwable) {
    showErrorToast(it)

    errorLiveData.value = LiveDataErrorBean("getMyNotesPaging", it)
}
