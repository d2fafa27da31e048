/*
 * Refreshes live customer data through studyRepository and closes the progress dialog if the
 * activity is still open. It then toasts the server message on success, or the message and code on
 * failure.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.util.AppUtil

internal suspend fun StudyViewModel.refreshLiveCustomerRequest(param: HashMap<String, String>, activity: AppBaseActivity) {
    val entity = studyRepository.refreshLiveCustomer(param)
    if (!activity.isFinishing) {
        activity.dismissProgressDialog()
    }
    if (entity.isSuccess()) {
        ToastUtil.showToastShort(entity.message)
    } else {
        AppUtil.showRespMsgAndCode(entity)
    }
    // This runs on both branches, so observers are notified whether or not the call succeeded.
    refreshLiveCustomerLiveData.value = entity.data
}
