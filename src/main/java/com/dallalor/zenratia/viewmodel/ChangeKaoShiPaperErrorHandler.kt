/*
 * Handles a thrown paper-change failure by showing an error toast, then publishing the throwable
 * under the changeKaoShiPaper tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class ChangeKaoShiPaperErrorHandler(val viewModel: KaoShiViewModel) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        viewModel.showErrorToast(throwable)
        viewModel.errorLiveData.value = LiveDataErrorBean("changeKaoShiPaper", throwable)
    }

}
