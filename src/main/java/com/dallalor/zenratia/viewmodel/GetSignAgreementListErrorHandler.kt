/*
 * Posts a thrown sign-agreement request error under getSignAgreementList, and only after that
 * shows the toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetSignAgreementListErrorHandler(private val model: UserViewModel) :
        ((Throwable) -> Unit) {
    override fun invoke(it: Throwable) {
        model.errorLiveData.setValue(LiveDataErrorBean("getSignAgreementList",it))
        model.showErrorToast(it)
    }
}
