/*
 * Handles a thrown error from the question-list call: it posts a getQuestionList error bean, then
 * shows the error toast via the view model.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class VideoAskAnsListErrorHandler(val model: UserViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.errorLiveData.value = LiveDataErrorBean("getQuestionList", it)
        model.showErrorToast(it)
    }
}
