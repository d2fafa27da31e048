/*
 * Handles JPush SDK callbacks and decides where a tapped notification leads. Custom-message and
 * arrival callbacks only log. Tag, alias and mobile-number results go to the
 * TagAliasOperatorHelper singleton before the superclass runs. An opened notification starts
 * navigation that depends on getLoginState: logged-in users get NoticeListActivity, others go
 * through startDefaultActivity. Both paths launch from the last activity in ActivityTask's list
 * when there is one. Otherwise they use the application context with FLAG_ACTIVITY_NEW_TASK.
 */
package com.obsalor

import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.data.getLoginState
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.notice.NoticeListActivity

/**
 * 说明：自定义极光推送响应处理功能
 */

class AppJpushReceiver :JPushMessageReceiver() {

    /**
     * 收到自定义消息时的回调
     */

    override fun onMessage(context: Context?, customMessage: CustomMessage) {
        // Calling super keeps the SDK's own handling; this override only adds a debug log.
        super.onMessage(context, customMessage)
        LogUtil.writeDebug("收到" + "onMessage：" + customMessage)
    }

    /**
     *  通知到达时的回调
     */

    override fun onNotifyMessageArrived(context: Context?, notificationMessage: NotificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage)
        LogUtil.writeDebug("收到" + "onNotifyMessageArrived：" + notificationMessage)
    }

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        // The helper sees the result first, then the SDK default runs; the same order is used for
        // the other three operator callbacks.
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage)
        super.onTagOperatorResult(context, jPushMessage)
    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage)
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage)
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }


    /**
     * 信息被打开时的回调
     */
    override fun onNotifyMessageOpened(context: Context?, notificationMessage: NotificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage)
        LogUtil.writeDebug("收到" + "onNotifyMessageOpened：" + notificationMessage)
        val extras = notificationMessage.notificationExtras
        // The destination is decided by login state and app state in the methods below.
        onNotificationClick(extras)
    }


    /**
     * 通知被点击回调处理
     *
     * @param notificationExtras
     */
    private fun onNotificationClick(notificationExtras: String) {
        // Login state alone picks the branch: true opens the notice list, false falls back to the
        // default target.
        if (getLoginState()){
            val runningActivityList=ActivityTask.getInstance().activityList
            if (runningActivityList.size>0){
                // The last entry of ActivityTask's list is used as the top activity; starting from
                // an Activity context needs no new-task flag.
                val topActivity=runningActivityList[runningActivityList.size-1]
                topActivity.startActivity(Intent(topActivity,NoticeListActivity::class.java))
            }else{
                Intent(HlsApp.appContext,NoticeListActivity::class.java).apply {
                    //从非 Activity 的 Context 启动，需要新任务
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.run {
                    // The !! throws if HlsApp.appContext has not been set when this runs.
                    HlsApp.appContext!!.startActivity(this)
                }
            }
        }else{
            startDefaultActivity()
        }

    }

    private fun startDefaultActivity() {
        LogUtil.writeDebug("启动默认跳转")
        // Navigation only happens when the app is judged to be in the background; in the
        // foreground the tap only produces a log line.
        if (ApplicationUtil.isAppRunningBackground(HlsApp.appContext!!)){
            val runningActivityList=ActivityTask.getInstance().activityList
            if (runningActivityList.size>0){
                val topActivity=runningActivityList[runningActivityList.size-1]
                // Opens MainGroupActivity on its home index, launched from the current top
                // activity.
                MainGroupActivity.start(topActivity, MainGroupActivity.INDEX_HOME)
            }else{
                Intent(HlsApp.appContext,MainGroupActivity::class.java).apply {
                    //从非 Activity 的 Context 启动，需要新任务
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.run {
                    HlsApp.appContext!!.startActivity(this)
                }
            }
        }else{
            // Reached when the app is in the foreground, so no activity is started.
            LogUtil.writeDebug("前台不管了")
        }
    }
}
