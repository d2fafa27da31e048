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
                // If userInfoBean is null, the username is not stored, but the login result is
                // still posted.
                NetDataManager.userInfoBean?.mobile = username
                // The cast lets any payload be posted. If loginLiveData is not a MutableLiveData,
                // the exception goes to processRuntimeException.
                @Suppress("UNCHECKED_CAST")
                (model.loginLiveData as MutableLiveData<Any?>).value = (respEntity.data)
            } catch (e: Exception) {
                model.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(respEntity)
            model.errorLiveData.value = LiveDataErrorBean("mobilePwdLogin", respEntity)
        }
    }
}
