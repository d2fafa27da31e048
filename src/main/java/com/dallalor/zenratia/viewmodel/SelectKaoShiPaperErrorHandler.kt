/*
 * Handles a Throwable from the paper selection request: it shows a toast, then posts an error
 * tagged "selectKaoShiPaper".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * @param viewModel KaoShiViewModel
 */
internal class SelectKaoShiPaperErrorHandler(private val viewModel: KaoShiViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        // Using the same tag as SelectKaoShiPaperAction means observers handle both failure paths
        // alike.
        viewModel.errorLiveData.value = LiveDataErrorBean("selectKaoShiPaper", it)
    }
}
