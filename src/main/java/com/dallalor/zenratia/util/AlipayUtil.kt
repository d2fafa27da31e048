/*
 * Runs an Alipay PayTask.payV2 call on a new thread, off the main thread, and posts its result map
 * to the default EventBus as an EventEntity tagged "alipay_result" for subscribers to pick up.
 */
package com.dallalor.zenratia.util

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.dallalor.core.data.EventEntity
import org.greenrobot.eventbus.EventBus

/**
 * 支付宝支付，结果通过 EventBus 发出
 */
object AlipayUtil {
    fun alipay(activity: Activity?, orderInfo: String?) {
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)
            val msg = EventEntity("alipay_result", result)
            EventBus.getDefault().post(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }
}
