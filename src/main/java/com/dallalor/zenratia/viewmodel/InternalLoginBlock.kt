/*
 * Performs the internal login through the login repository. On success the given username is
 * stored as the mobile on NetDataManager's current user info, and the returned data is posted to
 * loginLiveData. On failure the response message and code are shown, and an "internalLogin" error
 * is posted.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.util.AppUtil

internal class InternalLoginBlock(private val model: LoginViewModel,
                                  private val params: HashMap<String, String>,
                                  private val username: String?) {

    suspend operator fun invoke() {
        val  respEntity = model.loginRepository.internalLogin(params)
        if (respEntity.isSuccess) {
            try {
                //登陆需要明确设置账号
                NetDataManager.userInfoBean?.mobile = username
                // If userInfoBean is null, the safe call skips the mobile assignment, but
                // loginLiveData is still set.
                model.loginLiveData.value = respEntity.data
            } catch (e: Exception){
                model.processRuntimeException(e)
            }
        } else {
            //统一错误处理
            AppUtil.showRespMsgAndCode(respEntity)
            model.errorLiveData.value = LiveDataErrorBean("internalLogin", respEntity)
        }
    }

}
