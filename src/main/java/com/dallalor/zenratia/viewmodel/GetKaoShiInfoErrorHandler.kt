/*
 * Handles a thrown exam-info failure by showing an error toast and posting the throwable under the
 * getKaoShiInfo tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class GetKaoShiInfoErrorHandler(val viewModel: KaoShiViewModel) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        viewModel.showErrorToast(throwable)
        viewModel.errorLiveData.value = LiveDataErrorBean("getKaoShiInfo", throwable)
    }

}
