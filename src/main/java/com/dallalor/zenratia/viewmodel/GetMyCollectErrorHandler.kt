/*
 * Toasts a thrown collect-list request error through the view model, then posts it under
 * getMyCollect.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetMyCollectErrorHandler(private val model: UserViewModel) :
        ((Throwable) -> Unit) {
    override fun invoke(it: Throwable) {
        model.showErrorToast(it)
        model.errorLiveData.setValue(LiveDataErrorBean("getMyCollect",it))
    }
}
