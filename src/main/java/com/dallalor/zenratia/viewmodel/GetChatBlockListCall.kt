/*
 * Fetches the chat block list and posts entity.data to chatUsersLiveData. On a failed response it
 * toasts the message and posts an error tagged "getChatBlockList".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import kotlin.jvm.internal.Ref

// The params are held by reference, so the map current at call time is sent.
class GetChatBlockListCall(val model: StudyViewModel, val params: Ref.ObjectRef<HashMap<String, String>>) {
    suspend fun invoke() {
        // element is read once, when invoke starts. A map swapped into the reference after this
        // line does not change this request.
        val entity = model.studyRepository.getChatBlockList(params.element)
        if (entity.isSuccess) {
            try {
                model.chatUsersLiveData.value = entity.data
            } catch (e: Exception) {
                model.processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(entity.message)
            model.errorLiveData.value = LiveDataErrorBean("getChatBlockList", entity)
        }
    }
}
