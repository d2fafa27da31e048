/*
 * Posts a thrown gift-status request error to errorLiveData under getUserGiftStatus, with no
 * toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetUserGiftStatusErrorHandler (private val model: UserViewModel ): ((Throwable) -> Unit) {

    override fun invoke(it: Throwable) {
        model.errorLiveData.setValue(LiveDataErrorBean("getUserGiftStatus",it))
    }

}
