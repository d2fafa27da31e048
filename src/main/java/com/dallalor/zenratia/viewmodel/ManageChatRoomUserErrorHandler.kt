/*
 * Handles a failed chat-room user management call: shows a network error toast, then publishes the
 * Throwable to errorLiveData under the "manageChatRoomUser" tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal class ManageChatRoomUserErrorHandler(private val model: StudyViewModel) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        AppUtil.showNetReqErrorToast(it)
        model.errorLiveData.value = LiveDataErrorBean("manageChatRoomUser", it)
    }
}
