/*
 * Deletes one collect through the user repository; success sets the target id on
 * delCollectLiveData and then broadcasts a "del_collect" EventBus event carrying it, while failure
 * shows the message as a toast and reports a "delCollect" error with the response.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqDelCollectBean
import org.greenrobot.eventbus.EventBus

/**
 * 删除收藏，单个删除
 * 成功后更新删除数据流并发送 del_collect 事件
 */
internal suspend fun UserViewModel.delCollectItem(
    reqDelCollectBean: ReqDelCollectBean,
    targetId: String
) {
    val repoDataBean = userRepository.delCollect(reqDelCollectBean)
    if (repoDataBean.isSuccess()) {
        //成功
        try {
            delCollectLiveData.value = targetId
            // Comes second, so an exception thrown by a LiveData observer skips the broadcast.
            EventBus.getDefault().post(EventEntity("del_collect", targetId))
        } catch (runtimeException: Exception) {
            //捕获可能出现的运行时异常
            processRuntimeException(runtimeException)
        }
    } else {
        //失败
        ToastUtil.showToastShort(repoDataBean.message)
        errorLiveData.value =
            LiveDataErrorBean("delCollect", repoDataBean)
    }
}
