/*
 * Reports a thrown one-key login failure: posts it to errorLiveData tagged mobileOneKeyLogin, then
 * shows a toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class MobileOneKeyLoginError(private val model: LoginViewModel) : (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        model.errorLiveData.value = LiveDataErrorBean("mobileOneKeyLogin", t)
        model.showErrorToast(t)
    }
}
