/*
 * Calls wechatRegisterOrLogin, copies code into the cached user's unionid if a user exists, and
 * posts the entity to thirdLoginLiveData whether or not it succeeded.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.data.NetDataManager

internal suspend fun LoginViewModel.thirdPartyRegisterOrLoginWork(params: HashMap<String, String>, code: String) {
    val entity = loginRepository.wechatRegisterOrLogin(params)
    try {
        NetDataManager.userInfoBean?.unionid = code
        thirdLoginLiveData.value = entity
    } catch (e: Exception) {
        processRuntimeException(e)
    }
}
