/*
 * Registers one notification channel when constructed and builds notifications that post to it. An
 * instance must be constructed before its notifications are shown, because on Android 8 and later
 * a notification whose channel doesn't exist is not displayed.
 */
package com.dallalor.zenratia.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Builds the app's notifications (the finished-update download) on one channel.
 */
class NotificationUtil(private val context: Context) {
    val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        // Channels exist only from API 26; below that the channel id given to the builder is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "应用通知", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    fun getNotification(title: String, content: String): Notification =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .build()

    companion object {
        const val CHANNEL_ID = "app_notice"
    }
}
