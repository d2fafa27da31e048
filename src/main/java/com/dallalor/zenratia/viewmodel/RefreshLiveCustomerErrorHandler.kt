/*
 * On a failed live-customer refresh, closes the progress dialog unless the activity is finishing
 * and shows an error toast. It then republishes the original request parameter map through
 * refreshLiveCustomerLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.base.AppBaseActivity

internal class RefreshLiveCustomerErrorHandler(private val activity: AppBaseActivity, private val model: StudyViewModel, private val param: HashMap<String, String>) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        if (!activity.isFinishing) {
            activity.dismissProgressDialog()
        }
        model.showErrorToast(it)
        model.refreshLiveCustomerLiveData.value = param
    }
}
