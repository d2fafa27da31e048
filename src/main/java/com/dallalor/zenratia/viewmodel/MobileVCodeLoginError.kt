/*
 * Reports a thrown mobileVCodeLogin failure: toast first, then errorLiveData tagged
 * mobileVCodeLogin, matching the block's tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class MobileVCodeLoginError(private val model: LoginViewModel) : (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        model.showErrorToast(t)
        model.errorLiveData.value = LiveDataErrorBean("mobileVCodeLogin", t)
    }
}
