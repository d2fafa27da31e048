/*
 * Reports a thrown resetPwdByCode failure: toast first, then errorLiveData tagged resetPwdByCode,
 * as for rejections.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class ResetPwdByCodeError(private val model: LoginViewModel) : (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        model.showErrorToast(t)
        model.errorLiveData.value = LiveDataErrorBean("resetPwdByCode", t)
    }
}
