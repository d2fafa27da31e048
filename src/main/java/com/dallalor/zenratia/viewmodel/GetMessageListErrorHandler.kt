/*
 * Posts a thrown message-list request error to errorLiveData under getMessageList, showing no
 * toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetMessageListErrorHandler(private val model: UserViewModel) :
        ((Throwable) -> Unit) {
    override fun invoke(it: Throwable) {
        model.errorLiveData.setValue(LiveDataErrorBean("getMessageList",it))
    }
}
