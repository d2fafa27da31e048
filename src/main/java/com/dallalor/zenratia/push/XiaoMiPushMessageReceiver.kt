/*
 * Receives push callbacks from the MiPush SDK and keeps the latest message content, target topic,
 * alias or user account, accept-time window and registration id in instance fields. Pass-through,
 * arrival and click callbacks all record the content and the message's target, and a click also
 * treats the content as a Uri and opens it from the top activity. Command results update the
 * cached alias, topic or time window, but only when resultCode is 0. A successful register result
 * saves the id under "push_id" in shared preferences and then sends it to the server along with
 * the app's push device type.
 */
package com.dallalor.zenratia.push

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class XiaoMiPushMessageReceiver:PushMessageReceiver() {

    private var mMessage:String? = null
    private var mTopic:String? = null
    private var mAlias:String? = null
    private var mUserAccount:String? = null
    private var mStartTime:String? = null
    private var mEndTime:String? = null
    private var mRegId:String? = null

    /**
     * Only the first non-empty target is recorded, checked as topic, then alias, then userAccount;
     * for example, a message that has both a topic and an alias updates mTopic and leaves mAlias
     * as it was.
     */
    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage) {
        mMessage = message.content
        if (!TextUtils.isEmpty(message.topic)) {
            mTopic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            mAlias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            mUserAccount = message.userAccount
        }
        LogUtil.writeDebug("--onReceivePassThroughMessage:" + message)
    }

    /**
     * The click records the same fields as the other callbacks and then passes the content on, so
     * a tap opens the uri carried in the message.
     */
    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage) {
        mMessage = message.content
        if (!TextUtils.isEmpty(message.topic)) {
            mTopic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            mAlias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            mUserAccount = message.userAccount
        }
        LogUtil.writeDebug("--onNotificationMessageClicked:" + message)
        onNotificationClick(mMessage)
    }

    /**
     * Arrival only records and logs the message; nothing is opened until the notification is
     * clicked.
     */
    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage) {
        mMessage = message.content
        if (!TextUtils.isEmpty(message.topic)) {
            mTopic = message.topic
        } else if (!TextUtils.isEmpty(message.alias)) {
            mAlias = message.alias
        } else if (!TextUtils.isEmpty(message.userAccount)) {
            mUserAccount = message.userAccount
        }
        LogUtil.writeDebug("--onNotificationMessageArrived:" + message)
    }

    override fun onCommandResult(context: Context?, message: MiPushCommandMessage) {
        LogUtil.writeDebug("--onCommandResult:" + message)
        val command = message.command
        val arguments = message.commandArguments
        var cmdArg1:String? = null
        // cmdArg1 and cmdArg2 stay null when the argument list is null or too short; a one-element
        // list, for example, gives cmdArg2 = null.
        if (arguments != null && arguments.size > 0) {
            cmdArg1 = arguments.get(0)
        }
        var cmdArg2:String? = null
        if (arguments != null && arguments.size > 1) {
            cmdArg2 = arguments.get(1)
        }
        // Each branch applies its argument only when resultCode is 0, so a failed command leaves
        // the cached values unchanged; a command string that matches no branch has no effect.
        when (command) {
            "set-alias" -> {
                if (message.resultCode == 0L) {
                    mAlias = cmdArg1
                }
            }
            "unset-alias" -> {
                if (message.resultCode == 0L) {
                    mAlias = cmdArg1
                }
            }
            "subscribe-topic" -> {
                if (message.resultCode == 0L) {
                    mTopic = cmdArg1
                }
            }
            "unsubscibe-topic" -> {
                if (message.resultCode == 0L) {
                    mTopic = cmdArg1
                }

            }
            "accept-time" -> {
                if (message.resultCode == 0L) {
                    // Only accept-time uses two arguments: the first goes to mStartTime and the
                    // second to mEndTime.
                    mStartTime = cmdArg1
                    mEndTime = cmdArg2
                }
            }

        }
    }

    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage) {
        LogUtil.writeDebug("--onReceiveRegisterResult:" + message)
        val command = message.command
        val arguments = message.commandArguments
        var cmdArg1:String? = null
        if (arguments != null && arguments.size > 0) {
            cmdArg1 = arguments.get(0)
        }
        var cmdArg2:String? = null
        if (arguments != null && arguments.size > 1) {
            cmdArg2 = arguments.get(1)
        }
        when (command) {
            "register" -> {
                // The id is saved locally before it is reported, and the !! below needs the SDK to
                // supply the id as the first argument.
                if (message.resultCode == 0L) {
                    mRegId = cmdArg1
                    SharePreferencesUtil.saveString("push_id",mRegId)
                    GlobalScopeNetManager.updatePushToken(HlsApp.getInstance().pushDeviceType, mRegId!!)
                }
            }
        }
    }

    // The message content is a uri that is opened from the top activity (or the app context).
    private fun onNotificationClick(uriStr:String?) {
        // A null content (Uri.parse throws on null) or any failure while launching falls back to
        // AppUtil.startDefaultActivity.
        try {
            val uri = Uri.parse(uriStr)
            LogUtil.writeDebug("--onNotificationClick uri：$uri")
            val list = ActivityTask.getInstance().activityList
            var context: Context? = null
            // The last entry of activityList is used as the launching context; when no activity is
            // tracked, the application context is used instead.
            if (list.size > 0) {
                context = list.get(list.size - 1)
            } else {
                context = HlsApp.getAppContext()
            }
            AppUtil.launchApp(context,uri)
        } catch (e: Exception) {
            AppUtil.startDefaultActivity()
        }
    }
}
