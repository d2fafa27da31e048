/*
 * Reports an exception thrown during paper selection as a toast, and posts it to errorLiveData
 * under the selectKaoShiPaper tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class SelectKaoShiPaperV2ErrorHandler(
    private val viewModel: KaoShiViewModel,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("selectKaoShiPaper", it)
    }
}
