/*
 * Handles a thrown V2 paper-change failure by showing an error toast and publishing the throwable
 * to errorLiveData under the shared changeKaoShiPaper tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class ChangeKaoShiPaperV2ErrorHandler(val viewModel: KaoShiViewModel) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        viewModel.showErrorToast(throwable)
        viewModel.errorLiveData.value = LiveDataErrorBean("changeKaoShiPaper", throwable)
    }

}
