/*
 * Reports a thrown error from saving a question: it posts a saveQuestion error bean first, then
 * shows the error toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class SaveQuestionErrorHandler(val model: UserViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.errorLiveData.value = LiveDataErrorBean("saveQuestion", it)
        model.showErrorToast(it)
    }
}
