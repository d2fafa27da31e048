/*
 * Turns a thrown message-detail request error into a toast and then an errorLiveData post tagged
 * getMessageDetail.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetMessageDetailErrorHandler(private val model: UserViewModel) :
        ((Throwable) -> Unit) {
    override fun invoke(it: Throwable) {
        model.showErrorToast(it)
        model.errorLiveData.setValue(LiveDataErrorBean("getMessageDetail",it))

    }
}
