/*
 * Supplies a new MutableLiveData for ReqChatUserManage on each invocation, holding no value until
 * one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.req.ReqChatUserManage

private object ManageChatRoomUserLiveDataInit : Function0<MutableLiveData<ReqChatUserManage>> {
    override fun invoke(): MutableLiveData<ReqChatUserManage> = MutableLiveData<ReqChatUserManage>()
}
