/*
 * Handles a thrown internal-login failure: it shows AppUtil's network request error toast, then
 * posts the throwable as an "internalLogin" error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal class InternalLoginOnError(private val model: LoginViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        AppUtil.showNetReqErrorToast(it)
        model.errorLiveData.value = LiveDataErrorBean("internalLogin", it)
    }
}
