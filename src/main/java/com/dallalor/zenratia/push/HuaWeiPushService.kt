/*
 * Handles Huawei push callbacks for the app. A new non-empty token is saved under the "push_id"
 * preference and uploaded through GlobalScopeNetManager with the app's push device type. The other
 * vendor helpers in this package use the same key and upload. Each incoming message is logged
 * field by field and then handed to processWithin10s. onNewToken, onMessageReceived, onMessageSent
 * and onSendError each also send a broadcast with action CODELABS_ACTION, putting the callback
 * name in the "method" extra and a readable summary in "msg", so any receiver registered for that
 * action can follow push events.
 */
package com.dallalor.zenratia.push

import android.content.Intent
import android.os.Bundle

import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.huawei.hms.push.SendException

import java.util.Arrays

/**
 * The push service calls these overrides, and no instance state is kept between them, so each
 * callback stands on its own.
 */
class HuaWeiPushService : HmsMessageService() {
    companion object {
        /**
         * Log tag passed with the debug lines written by this class.
         */
        private const val TAG = "HuaWeiPush"
        /**
         * Action shared by every broadcast sent here; a listener must register for exactly this
         * string to receive them.
         */
        private const val CODELABS_ACTION = "com.huawei.codelabpush.action"
    }

    /**
     * 当应用的token发生变化时回调该接口，获取更新后的token。
     * @param token
     */
    override fun onNewToken(token: String?, bundle: Bundle?) {
        // A null or empty token is neither stored nor uploaded, but the broadcast below is still
        // sent.
        if (!token.isNullOrEmpty()) {
            SharePreferencesUtil.saveString("push_id", token)
            // The token is written to preferences before the upload call, so the local copy is
            // kept whatever the upload does.
            GlobalScopeNetManager.updatePushToken(HlsApp.instance.pushDeviceType, token)
        }


        // Runs on every call, including a null token, in which case the message text reads "token:
        // null".
        val intent = Intent()
        intent.action = CODELABS_ACTION
        intent.putExtra("method", "onNewToken")
        intent.putExtra("msg", "onNewToken called, token: $token")
        // The intent names no component, so delivery depends only on which receivers registered
        // for the action.
        sendBroadcast(intent)
    }

    /**
     * 接收透传消息
     */
    override fun onMessageReceived(message: RemoteMessage?) {
        // Mark: onMessageReceived is called
        LogUtil.writeDebug("onMessageReceived is called")
        // A null message ends the call here: nothing is broadcast and processWithin10s is not
        // reached.
        if (message == null) {
            LogUtil.writeDebug(TAG, "Received message entity is null!")
            return
        }
        // 获取消息内容
        LogUtil.writeDebug(
            TAG,
            ("getCollapseKey: ${message.collapseKey}" +
                    "\n            getData: ${message.data}" +
                    "\n            getFrom: ${message.from}" +
                    "\n            getTo: ${message.to}" +
                    "\n            getMessageId: ${message.messageId}" +
                    "\n            getMessageType: ${message.messageType}" +
                    "\n            getSendTime: ${message.sentTime}" +
                    "\n            getTtl: ${message.ttl}" +
                    "\n            getSendMode: ${message.sendMode}" +
                    "\n            getReceiptMode: ${message.receiptMode}" +
                    "\n            getOriginalUrgency: ${message.originalUrgency}" +
                    "\n            getUrgency: ${message.urgency}" +
                    "\n            getToken: ${message.token}").trimIndent()
        )
        // Mark: getNotification
        val notification = message.notification
        // Only messages that carry a notification part log these fields; pure data messages skip
        // this block. The localization args and light settings are arrays, so Arrays.toString
        // prints their contents instead of the array reference.
        notification?.let {
            LogUtil.writeDebug(
                TAG,
                ("\n                getTitle: ${notification.title}" +
                        "\n                getTitleLocalizationKey: ${notification.titleLocalizationKey}" +
                        "\n                getTitleLocalizationArgs: ${Arrays.toString(notification.titleLocalizationArgs)}" +
                        "\n                getBody: ${notification.body}" +
                        "\n                getBodyLocalizationKey: ${notification.bodyLocalizationKey}" +
                        "\n                getBodyLocalizationArgs: ${Arrays.toString(notification.bodyLocalizationArgs)}" +
                        "\n                getIcon: ${notification.icon}" +
                        "                \n                getImageUrl: ${notification.imageUrl}" +
                        "\n                getSound: ${notification.sound}" +
                        "\n                getTag: ${notification.tag}" +
                        "\n                getColor: ${notification.color}" +
                        "\n                getClickAction: ${notification.clickAction}" +
                        "\n                getIntentUri: ${notification.intentUri}" +
                        "\n                getChannelId: ${notification.channelId}" +
                        "\n                getLink: ${notification.link}" +
                        "\n                getNotifyId: ${notification.notifyId}" +
                        "\n                isDefaultLight: ${notification.isDefaultLight}" +
                        "\n                isDefaultSound: ${notification.isDefaultSound}" +
                        "\n                isDefaultVibrate: ${notification.isDefaultVibrate}" +
                        "\n                getWhen: ${notification.`when`}" +
                        "\n                getLightSettings: ${Arrays.toString(notification.lightSettings)}" +
                        "\n                isLocalOnly: ${notification.isLocalOnly}" +
                        "\n                getBadgeNumber: ${notification.badgeNumber}" +
                        "\n                isAutoCancel: ${notification.isAutoCancel}" +
                        "\n                getImportance: ${notification.importance}" +
                        "\n                getTicker: ${notification.ticker}" +
                        "\n                getVibrateConfig: ${notification.vibrateConfig}" +
                        "\n                getVisibility: ${notification.visibility}").trimIndent()
            )
        }
        // The broadcast carries the message id and the raw data payload, the same content that was
        // just logged.
        val intent = Intent()
        intent.action = CODELABS_ACTION
        intent.putExtra("method", "onMessageReceived")
        intent.putExtra("msg", "onMessageReceived called, message id:" + message.messageId
                + ", payload data:" + message.data)
        sendBroadcast(intent)
        // Runs after the broadcast, as the last step for every non-null message.
        processWithin10s(message)
    }

    private fun startWorkManagerJob(message: RemoteMessage) {
        // 完成长时间的工作，请使用WorkManager。
        LogUtil.writeDebug("Start new Job processing.", TAG)
    }

    private fun processWithin10s(message: RemoteMessage) {
        // 在10秒内处理消息。
        LogUtil.writeDebug("Processing now.", TAG)
    }

    /**
     * 消息发送成功
     * @param msgId
     */
    override fun onMessageSent(msgId: String?) {
        // Only logs and broadcasts the id; nothing is stored for sent messages.
        LogUtil.writeDebug("onMessageSent called, Message id:$msgId", TAG)
        val intent = Intent()
        intent.action = CODELABS_ACTION
        intent.putExtra("method", "onMessageSent")
        intent.putExtra("msg", "onMessageSent called, Message id:$msgId")
        sendBroadcast(intent)
    }

    /**
     * 消息发送失败
     * @param msgId
     * @param exception
     */
    override fun onSendError(msgId: String?, exception: Exception?) {
        val sendException = exception as SendException
        LogUtil.writeDebug(
            "onSendError called, message id:" + msgId + ", ErrCode:" + sendException.errorCode + ", description:" + sendException.message,
            TAG
        )
        // The broadcast repeats the logged text, including the SendException error code and
        // description.
        val intent = Intent()
        intent.action = CODELABS_ACTION
        intent.putExtra("method", "onSendError")
        intent.putExtra(
            "msg", ("onSendError called, message id:" + msgId
                    + ", ErrCode:" + sendException.errorCode + ", description:" + sendException.message)
        )
        sendBroadcast(intent)
    }
    /**
     * Defers to the base class only; unlike the other callbacks, a token error is not broadcast
     * and nothing is stored.
     */
    override fun onTokenError(e: Exception) {
        super.onTokenError(e)
    }
}
