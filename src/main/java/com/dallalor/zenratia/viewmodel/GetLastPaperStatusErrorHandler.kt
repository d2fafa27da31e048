/*
 * Publishes a failed paper-status fetch to errorLiveData under the getLastPaperStatus tag, with no
 * toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 获取试卷答题状态异常
 */
internal class GetLastPaperStatusErrorHandler(private val viewModel: PaperViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getLastPaperStatus", it)
    }
}
