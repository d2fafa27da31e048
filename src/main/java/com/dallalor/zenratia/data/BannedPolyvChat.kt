/*
 * Sends a chat-ban request through the study repository. On success it posts the request on the
 * event bus as "plv_chat_block" with the name and avatar filled in. A server refusal toasts the
 * server message, and a thrown error is logged and toasted.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.entity.req.ReqPolyvChatBanned
import com.dallalor.zenratia.net.repository.StudyRepository
import org.greenrobot.eventbus.EventBus

suspend fun bannedPolyvChat(
    params: ReqPolyvChatBanned,
    nickName: String,
    avatar: String
) {
    try {
        val entity = StudyRepository.instance.bannedPolyvChat(params)
        entity.apply {
            if (isSuccess()) {
                ToastUtil.showToastShort("操作成功")
                // Name and avatar are set only after the call succeeds, so they reach the posted
                // event but not the ban request.
                params.nickName = nickName
                params.avatar = avatar
                EventBus.getDefault().post(EventEntity("plv_chat_block", params))
            } else {
                ToastUtil.showToastShort(message)
            }
        }
    } catch (e: Throwable) {
        LogUtil.writeDebug("操作异常：" + e.toString())
        ToastUtil.showToastShort(e.toString())
    }
}
