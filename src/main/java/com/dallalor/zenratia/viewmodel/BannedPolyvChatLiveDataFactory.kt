/*
 * Each call returns a new, empty MutableLiveData for chat-ban request params.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.req.ReqPolyvChatBanned

object BannedPolyvChatLiveDataFactory : () -> MutableLiveData<ReqPolyvChatBanned> {
    override fun invoke() = MutableLiveData<ReqPolyvChatBanned>()
}
