/*
 * Handles thrown question-detail failures: error toast, then a tagged error for observers.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal fun PaperViewModel.handleGetPaperQuestionsError(it: Throwable) {
    showErrorToast(it)

    errorLiveData.value = LiveDataErrorBean("getPaperQuestions", it)
}
