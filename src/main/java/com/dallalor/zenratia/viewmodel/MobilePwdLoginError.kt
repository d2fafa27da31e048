/*
 * Reports a thrown password-login failure: shows a toast first, then posts it to errorLiveData
 * tagged mobilePwdLogin.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class MobilePwdLoginError(private val model: LoginViewModel) : (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        model.showErrorToast(t)
        model.errorLiveData.value = LiveDataErrorBean("mobilePwdLogin", t)
    }
}
