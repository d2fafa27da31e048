/*
 * Runs password login with the caller-built params. On success it records the username as the
 * cached user's mobile and posts the response data to loginLiveData. A rejected response shows its
 * message and code and posts an error tagged mobilePwdLogin.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.util.AppUtil

class MobilePwdLoginBlock(
    private val model: LoginViewModel,
    private val params: HashMap<String, String>,
    private val username: String
) : suspend () -> Unit {

    override suspend fun invoke() {
        val respEntity = model.loginRepository.mobilePwdLogin(params)
        if (respEntity.isSuccess()) {
            try {
                // This is set before the post so loginLiveData observers already read the new
                // mobile. It is skipped when no user info is cached.
                NetDataManager.userInfoBean?.mobile = username
                // If posting throws, the exception goes to processRuntimeException.
                model.loginLiveData.value = (respEntity.data)
            } catch (e: Exception) {
                model.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(respEntity)
            model.errorLiveData.value = LiveDataErrorBean("mobilePwdLogin", respEntity)
        }
    }
}
