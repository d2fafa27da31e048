/*
 * Wraps the HeytapPushManager calls for OPPO push. isSupportPush and init both store the context
 * in mContext, and register reads it, so one of them must be called first. Registration results
 * come back through mPushCallback. A response code of 0 saves the register id under "push_id" and
 * uploads it with the app's push device type, the same way the other vendor helpers do. All the
 * other callbacks only log what they receive.
 */
package com.dallalor.zenratia.push

import android.content.Context

import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.util.SharePreferencesUtil

object OppoUtil {
    /**
     * Set by isSupportPush and init; register reads it.
     */
    lateinit var mContext: Context


    fun isSupportPush(context: Context): Boolean {
        mContext = context
        return HeytapPushManager.isSupportPush(context)
    }

    fun init(context: Context) {
        mContext = context
        HeytapPushManager.init(context, false)
    }

    fun register() {
        HeytapPushManager.register(
            mContext,
            "YOUR_OPPO_APP_KEY",
            "YOUR_OPPO_APP_SECRET",
            mPushCallback
        )
    }

    fun getRegister() {
        HeytapPushManager.getRegister()
    }

    fun  requestNotificationPermission() {
        HeytapPushManager.requestNotificationPermission();
    }

    /**
     * Created when the object is initialized, so it already exists by the time register hands it
     * to the SDK.
     */
    private val mPushCallback: ICallBackResultService =
        object : ICallBackResultService {
            override fun onRegister(responseCode: Int, registerID: String) {
                // Only 0 counts as success; on any other code the second argument is logged as the
                // message and nothing is saved.
                if (responseCode == 0) {
                    LogUtil.writeDebug("注册成功registerId:$registerID")
                    SharePreferencesUtil.saveString("push_id", registerID)
                    GlobalScopeNetManager.updatePushToken(HlsApp.instance.pushDeviceType, registerID)
                } else {
                    LogUtil.writeDebug("注册失败code=$responseCode,msg=$registerID")
                }
            }

            override fun onUnRegister(responseCode: Int) {
                if (responseCode == 0) {
                    LogUtil.writeDebug("注销成功code=$responseCode")
                } else {
                    LogUtil.writeDebug("注销失败code=$responseCode")
                }
            }

            override fun onGetPushStatus(responseCode: Int, status: Int) {
                // Status counts as normal only when both the response code and the status are 0;
                // for example, code 0 with status 1 is logged as an error.
                if (responseCode == 0 && status == 0) {
                    LogUtil.writeDebug("Push状态正常code=$responseCode,status=$status")
                } else {
                    LogUtil.writeDebug("Push状态错误code=$responseCode,status=$status")
                }
            }

            override fun onGetNotificationStatus(responseCode: Int, status: Int) {
                // Same rule as the push status: both values must be 0.
                if (responseCode == 0 && status == 0) {
                    LogUtil.writeDebug("通知状态正常code=$responseCode,status=$status")
                } else {
                    LogUtil.writeDebug("通知状态错误code=$responseCode,status=$status")
                }
            }

            /**
             * 设置推送时间回调
             */
            override fun onSetPushTime(responseCode: Int, s: String) {
                LogUtil.writeDebug("SetPushTime code=$responseCode,result:$s")
            }

            /**
             * 出错回调
             */
            override fun onError(errorCode: Int, cmd: String) {
                LogUtil.writeDebug("onError code : $errorCode   message : $cmd")
            }
        }
}
