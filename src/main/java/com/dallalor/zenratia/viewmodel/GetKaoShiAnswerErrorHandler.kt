/*
 * Publishes a thrown answer-loading failure to errorLiveData under getKaoShiAnswer, without
 * showing any toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class GetKaoShiAnswerErrorHandler(val viewModel: KaoShiViewModel) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getKaoShiAnswer", throwable)
    }

}
