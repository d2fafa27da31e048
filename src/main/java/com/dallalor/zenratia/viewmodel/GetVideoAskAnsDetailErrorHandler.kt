package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * Posts a thrown video Q&A detail request error under getVideoAskAnsDetail, and shows the toast
 * after that.
 */
class GetVideoAskAnsDetailErrorHandler(private val model: UserViewModel) :
        ((Throwable) -> Unit) {
    override fun invoke(it: Throwable) {
        model.errorLiveData.setValue(LiveDataErrorBean("getVideoAskAnsDetail",it))
        model.showErrorToast(it)
    }
}
