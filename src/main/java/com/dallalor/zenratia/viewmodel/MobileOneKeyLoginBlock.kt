package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.AppUtil

/**
 * Runs the one-key login request. Success posts the whole response to mobileOnKeyLoginLiveData;
 * failure is reported through a toast and errorLiveData tagged "mobileOneKeyLogin".
 */
class MobileOneKeyLoginBlock(private val accessToken: String,
                             private val model: LoginViewModel) : suspend () -> Unit {

    override suspend fun invoke() {
        val params = NetPkgUtil.generateMap().apply {
            // The token is sent under the key "AccessToken", with "source" as a fixed label.
            put("AccessToken", accessToken)
            put("source", "安卓,自然访客")
        }
        val respEntity = model.loginRepository.mobileOneKeyLogin(params)
        if (respEntity.isSuccess()) {
            try {
                model.mobileOnKeyLoginLiveData.value = respEntity
            } catch (e: Exception) {
                model.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(respEntity)
            model.errorLiveData.value = LiveDataErrorBean("mobileOneKeyLogin", respEntity)
        }
    }
}
