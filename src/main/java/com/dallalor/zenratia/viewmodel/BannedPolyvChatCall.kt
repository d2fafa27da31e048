/*
 * Sends a chat-ban request through the study repository. On success it posts the sent params back;
 * on a failed response it shows the response and posts an error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqPolyvChatBanned
import com.dallalor.zenratia.util.AppUtil

class BannedPolyvChatCall(val model: StudyViewModel, val params: ReqPolyvChatBanned) {
    suspend fun invoke() {
        val entity = model.studyRepository.bannedPolyvChat(params)
        if (entity.isSuccess) {
            try {
                // The response has no payload that is used here, so observers get back the params
                // that were sent.
                model.bannedPolyvChatLiveData.value = params
            } catch (e: Exception) {
                model.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(entity)
            model.errorLiveData.value = LiveDataErrorBean("bannedPolyvChat", entity)
        }
    }
}
