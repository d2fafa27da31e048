/*
 * Collects a target through the user repository; success sets the id on collectLiveData and then
 * posts an "add_collect" EventBus event, while failure shows the message as a toast and reports a
 * "collect" error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import org.greenrobot.eventbus.EventBus

/**
 * 添加收藏，成功后更新收藏数据流并发送 add_collect 事件
 * @param map 请求参数
 * @param targetId 收藏目标id
 */
internal suspend fun UserViewModel.addCollect(
    map: HashMap<String, String>,
    targetId: String
) {
    val repoDataBean = userRepository.collect(map)
    if (repoDataBean.isSuccess()) {
        //成功
        try {
            collectLiveData.value = targetId
            // Posted after the LiveData update, so it is skipped if an observer throws.
            EventBus.getDefault().post(EventEntity("add_collect", targetId))
        } catch (runtimeException: Exception) {
            //捕获可能出现的运行时异常
            processRuntimeException(runtimeException)
        }
    } else {
        //失败
        ToastUtil.showToastShort(repoDataBean.message)
        errorLiveData.value =
            LiveDataErrorBean("collect", repoDataBean)
    }
}
