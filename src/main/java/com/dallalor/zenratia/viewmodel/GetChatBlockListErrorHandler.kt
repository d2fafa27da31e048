/*
 * Handles a thrown chat-block-list failure with AppUtil's network-error toast, not the view
 * model's showErrorToast, then posts the throwable tagged "getChatBlockList".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

class GetChatBlockListErrorHandler(val model: StudyViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        AppUtil.showNetReqErrorToast(it)
        model.errorLiveData.value = LiveDataErrorBean("getChatBlockList", it)
    }
}
