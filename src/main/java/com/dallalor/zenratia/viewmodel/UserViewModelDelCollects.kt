/*
 * Batch-deletes collects with one repository request; success sets the whole id list on
 * delCollectsLiveData, while failure shows the message as a toast and reports a "delCollect" error
 * holding the response.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqDelCollectBean

/**
 * 删除收藏，批量删除
 */
internal suspend fun UserViewModel.delCollectItems(
    reqDelCollectBean: ReqDelCollectBean,
    targetIds: ArrayList<String>
) {
    val repoDataBean = userRepository.delCollect(reqDelCollectBean)
    if (repoDataBean.isSuccess()) {
        //成功
        try {
            // Unlike the single delete, no EventBus event is posted here.
            delCollectsLiveData.value = targetIds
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
