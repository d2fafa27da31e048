/*
 * Handles a thrown bind-WeChat failure: it first posts the throwable as a "bindWechat" error, then
 * shows the model's error toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class BindWechatOnError(private val model: LoginViewModel): (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.errorLiveData.value = LiveDataErrorBean("bindWechat", it)
        model.showErrorToast(it)
    }
}
