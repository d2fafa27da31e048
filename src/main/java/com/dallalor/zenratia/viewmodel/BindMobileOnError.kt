/*
 * Handles a thrown bind-mobile failure: it shows the model's error toast, then posts the throwable
 * as a "bindMobile" error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class BindMobileOnError(private val model: LoginViewModel): (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.showErrorToast(it)
        model.errorLiveData.value = LiveDataErrorBean("bindMobile", it)
    }
}
