/*
 * Handles a thrown chat-ban failure: shows a toast, then posts the throwable under the call's
 * "bannedPolyvChat" tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class BannedPolyvChatErrorHandler(val model: StudyViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.showErrorToast(it)
        model.errorLiveData.value = LiveDataErrorBean("bannedPolyvChat", it)
    }
}
