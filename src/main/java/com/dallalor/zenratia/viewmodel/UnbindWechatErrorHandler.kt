/*
 * Posts a Throwable to errorLiveData tagged unbindWechat, then passes it to showErrorToast, so the
 * post comes first here.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class UnbindWechatErrorHandler(private val viewModel: LoginViewModel) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("unbindWechat", error)
        viewModel.showErrorToast(error)
    }
}
