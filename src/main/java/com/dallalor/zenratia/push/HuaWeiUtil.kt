/*
 * Drives Huawei push from app code using the context held in mContext. setAutoInitEnabled stores
 * that context, so it must run before getToken, turnOnPush or turnOffPush. Those methods read
 * mContext and would otherwise throw UninitializedPropertyAccessException. getToken requests the
 * token on a new thread; a non-empty token is saved under "push_id" and uploaded, matching
 * HuaWeiPushService.onNewToken.
 */
package com.dallalor.zenratia.push

import android.content.Context

import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.huawei.hms.push.HmsMessaging

object HuaWeiUtil {
    /**
     * Set only by setAutoInitEnabled and read by every other method here.
     */
    lateinit var mContext:Context
    val TAG = "HuaWeiPush"
    fun setAutoInitEnabled(context: Context, isEnable: Boolean) {
        mContext = context
        // Both branches simply copy isEnable into isAutoInitEnabled.
        if (isEnable) {
            HmsMessaging.getInstance(context).isAutoInitEnabled = true
        } else {
            HmsMessaging.getInstance(context).isAutoInitEnabled = false
        }
    }

    /**
     *  通过HmsInstanceId.getInstance(this)获取当前appId的HmsInstanceId实例、和通过getToken接口获取token。
     */
    fun getToken() {
        LogUtil.writeDebug("获取华为推送token")
        // The request runs on its own thread, so getToken returns at once and delivers its result
        // only through storage and upload.
        object : Thread() {
            override fun run() {
                try {
                    val pushToken = HmsInstanceId.getInstance(mContext).getToken("YOUR_HUAWEI_APP_ID", "HCM")
                    LogUtil.writeDebug("get token:$pushToken" ,TAG)
                    if (!StringUtil.isEmpty(pushToken)) {
                        SharePreferencesUtil.saveString("push_id", pushToken)
                        GlobalScopeNetManager.updatePushToken(HlsApp.instance.pushDeviceType, pushToken)
                    }
                } catch (e: ApiException) {
                    LogUtil.writeDebug("获取token异常:" + e.message)
                }
            }
        }.start()
    }

    fun turnOffPush() {
        // The switch completes asynchronously; its outcome is only logged, never reported to the
        // caller.
        HmsMessaging.getInstance(mContext).turnOffPush().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                LogUtil.writeDebug("turnOffPush successfully.", TAG)
            } else {
                LogUtil.writeDebug("turnOffPush failed.", TAG)
            }
        }
    }

    fun turnOnPush() {
        HmsMessaging.getInstance(mContext).turnOnPush().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                LogUtil.writeDebug("turnOnPush successfully.", TAG)
            } else {
                LogUtil.writeDebug("turnOnPush failed.", TAG)
            }
        }
    }
}
