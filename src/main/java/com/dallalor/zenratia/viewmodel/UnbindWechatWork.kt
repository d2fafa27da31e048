/*
 * Sends an unbind-WeChat request carrying the cached unionid; success posts the entity to
 * unBindWechatLiveData, failure toasts its message and reports it on errorLiveData as
 * unbindWechat.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.net.NetPkgUtil

internal suspend fun LoginViewModel.unbindWechatWork() {
    val map = NetPkgUtil.generateMap()
    // A null userInfoBean throws here, before any request is sent.
    map["unionid"] = NetDataManager.userInfoBean!!.unionid
    loginRepository.unbindWechat(map).let { entity ->
        if (entity.isSuccess) {
            try {
                unBindWechatLiveData.value = entity
            } catch (e: Exception) {
                processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(entity.message)
            errorLiveData.value = LiveDataErrorBean("unbindWechat", entity)
        }
    }
}
