/*
 * Handles a thrown statistics failure by showing an error toast, then posting the throwable to
 * errorLiveData with the getAnswerStatistic tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class GetAnswerStatisticErrorHandler(val viewModel: KaoShiViewModel) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        viewModel.showErrorToast(throwable)
        viewModel.errorLiveData.value = LiveDataErrorBean("getAnswerStatistic", throwable)
    }

}
