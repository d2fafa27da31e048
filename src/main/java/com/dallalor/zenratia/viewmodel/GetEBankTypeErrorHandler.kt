/*
 * Handles an error thrown by the bank type load by passing it to showErrorToast, then posting a
 * bean tagged "getEBankType".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class GetEBankTypeErrorHandler(private val viewModel: EBankViewModel) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        viewModel.showErrorToast(t)
        viewModel.errorLiveData.value = LiveDataErrorBean("getEBankType", t)
    }
}
