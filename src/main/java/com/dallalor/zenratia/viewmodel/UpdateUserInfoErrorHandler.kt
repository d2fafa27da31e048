package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

/**
 * This uses the AppUtil network toast instead of showErrorToast, and the error tag is
 * updateUserInfo.
 */
internal class UpdateUserInfoErrorHandler(private val viewModel: LoginViewModel) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        AppUtil.showNetReqErrorToast(error)
        viewModel.errorLiveData.value = LiveDataErrorBean("updateUserInfo", error)
    }
}
