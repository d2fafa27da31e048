/*
 * Builds the WeChat bind request from NetPkgUtil's base map plus the code, calls the login
 * repository and acts on the reply. On success the response is posted to bindWechatLiveData, and
 * the app may be logged out. On failure the response message and code are shown, and a
 * "bindWechat" error is posted.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.RespMapEntity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.AppUtil
import org.greenrobot.eventbus.EventBus

/**
 * Binds WeChat with the given code; a null code is sent empty.
 */
internal class BindWechatBlock(private val code: String?, private val model: LoginViewModel) {
    suspend operator fun invoke() {
        val params = NetPkgUtil.generateMap()
        params["code"] = code ?: ""
        val respEntity: RespMapEntity = model.loginRepository.bindWechat(params)
        if (respEntity.isSuccess) {
            try {
                model.bindWechatLiveData.value = respEntity
                //绑定微信成功，如果loginAgain为1,则退出登录
                val loginAgain = respEntity.data["loginAgain"]
                LogUtil.writeDebug("绑定微信 loginAgain:$loginAgain")
                // Only a value equal to the string "1" triggers logout; a missing key or any other
                // value, such as a number, does not.
                if ("1" == loginAgain) {
                    HlsApp.instance.logout(3)
                    // Subscribers to the "logout" event are notified only after HlsApp.logout(3)
                    // has returned.
                    EventBus.getDefault().post(EventEntity("logout", null))
                }
            } catch (e: Exception) {
                model.processRuntimeException(e)
            }
        } else {
            //统一错误处理
            AppUtil.showRespMsgAndCode(respEntity)
            model.errorLiveData.value = LiveDataErrorBean("bindWechat", respEntity)
        }
    }
}
