/*
 * Handles a thrown daily-duration failure: shows a toast, then posts the throwable under the
 * call's tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetDailyDurationRecordErrorHandler(val model: StudyViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.showErrorToast(it)
        model.errorLiveData.value = LiveDataErrorBean("getDailyDurationRecord", it)
    }
}
