/*
 * Starts vivo push and keeps its register id. initPush initializes the client with privacy consent
 * set, then turns push on. Only when turning on reports state 0 does it ask for the register id. A
 * non-empty id is saved under "push_id" and uploaded with the app's push device type.
 */
package com.dallalor.zenratia.push

import android.content.Context

import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.listener.IPushQueryActionListener

object VivoUtil {
    fun isSupport(context: Context): Boolean {
        return PushClient.getInstance(context).isSupport
    }

    /**
     * 开启vivo推送服务
     */
    fun initPush(context: Context) {
        // 初始化配置类，在初始化之前用户必须同意隐私政策。
        val pushConfig = PushConfig.Builder()
            .agreePrivacyStatement(true)
            .build()
        // 初始化push
        PushClient.getInstance(context).initialize(pushConfig)
        // 打开push开关
        PushClient.getInstance(context).turnOnPush { state ->
            LogUtil.writeDebug("--turnOnPush:$state")
            //判断开启结果
            if (state == 0) {
                PushClient.getInstance(context).getRegId(object : IPushQueryActionListener {
                    override fun onSuccess(regId: String?) {
                        // A null or empty id is skipped, leaving any stored id unchanged.
                        if (regId?.isNotEmpty() == true) {
                            SharePreferencesUtil.saveString("push_id", regId)
                            GlobalScopeNetManager.updatePushToken(HlsApp.instance.pushDeviceType, regId)
                        }
                    }

                    override fun onFail(code: Int) {
                    }
                })

            }
        }
    }
}
