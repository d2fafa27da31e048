/*
 * Sends the given UserInfoBean to the repository's update call; success posts the whole entity to
 * updateUserInfoLiveData, failure toasts the entity's message and posts it to errorLiveData tagged
 * updateUserInfo.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.UserInfoBean

internal suspend fun LoginViewModel.updateUserInfoWork(bean: UserInfoBean) {
    loginRepository.updateUserInfo(bean).let { entity ->
        if (entity.isSuccess) {
            try {
                updateUserInfoLiveData.value = entity
            } catch (e: Exception) {
                processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(entity.message)
            errorLiveData.value = LiveDataErrorBean("updateUserInfo", entity)
        }
    }
}
