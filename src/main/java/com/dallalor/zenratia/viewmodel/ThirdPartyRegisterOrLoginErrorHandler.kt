/*
 * Reports a Throwable by passing it to showErrorToast, then posting it to errorLiveData tagged
 * thirdPartyRegisterOrLogin.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class ThirdPartyRegisterOrLoginErrorHandler(private val viewModel: LoginViewModel) : Function1<Throwable,Unit> {
    override fun invoke(error: Throwable) {
        viewModel.showErrorToast(error)
        viewModel.errorLiveData.value = LiveDataErrorBean("thirdPartyRegisterOrLogin",error)
    }
}
