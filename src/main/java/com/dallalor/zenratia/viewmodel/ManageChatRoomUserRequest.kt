/*
 * Calls studyRepository.manageChatRoomUser. On success it republishes the request bean and shows a
 * short toast. On failure it shows the response's message and code and posts a
 * "manageChatRoomUser" error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqChatUserManage
import com.dallalor.zenratia.util.AppUtil

internal suspend fun StudyViewModel.manageChatRoomUserRequest(bean: ReqChatUserManage) {
    val entity = studyRepository.manageChatRoomUser(bean)
    if (entity.isSuccess()) {
        try {
            // Observers receive the bean that was submitted, not any data from the response.
            manageChatRoomUserLiveData.value = bean
            ToastUtil.showToastShort("操作成功")
        } catch (e: java.lang.Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("manageChatRoomUser", entity)
    }
}
