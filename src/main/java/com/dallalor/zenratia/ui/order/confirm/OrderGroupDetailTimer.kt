/*
 * Counts an order's remaining time down once per second and writes it into the activity's
 * close-timer label, with the time part coloured. When it expires, it hides that label and closes
 * the order unless it is an installment order. It then shows a dialog whose confirm button
 * finishes the activity.
 */
package com.dallalor.zenratia.ui.order.confirm

import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.R
import java.text.DecimalFormat

/**
 * Ticks every 1000 ms, starting from the given time in milliseconds.
 */
class OrderGroupDetailTimer(private val activity: OrderGroupDetailActivity, private val priceColor: Int, time: Long) : CountDownTimer(time, 1000) {
    override fun onFinish() {
        activity.findViewById<TextView>(R.id.tv_close_timer).visibility = View.GONE
        // A null orderBean compares as not equal to 1, so the order is closed in that case too.
        if (activity.orderBean?.isInstallment !=1)
            activity.closeOrder(false)
        IDialog.getInstance().showMessageDialog(activity, null, "订单已失效，请重新下单!", "确定", true) {
            activity.finish()
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        if (activity.timerDF == null)
            // One two-digit formatter is created lazily and kept on the activity, so 7 becomes
            // "07".
            activity.timerDF = DecimalFormat("00")
        val timeInfo = TimeUtil.getTimeInfo(millisUntilFinished)

        // The leading unit is never padded. For example, 1 day 2 h 3 min 4 s gives "1天02小时03分04秒",
        // and 5 min 7 s gives "5分07秒".
        val timeString = if (timeInfo.day > 0) {
            "${timeInfo.day}天${activity.timerDF!!.format(timeInfo.hour)}小时${activity.timerDF!!.format(timeInfo.minutes)}分${activity.timerDF!!.format(timeInfo.seconds)}秒"
        } else if (timeInfo.hour > 0) {
            "${timeInfo.hour}小时${activity.timerDF!!.format(timeInfo.minutes)}分${activity.timerDF!!.format(timeInfo.seconds)}秒"
        } else {
            "${timeInfo.minutes}分${activity.timerDF!!.format(timeInfo.seconds)}秒"
        }
        val sp = SpannableString("$timeString 后订单自动关闭")
        // The span ends at the index of "后订单", so it colours the time text and the space after it.
        sp.setSpan(ForegroundColorSpan(priceColor), 0, sp.indexOf("后订单"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        activity.findViewById<TextView>(R.id.tv_close_timer).text = sp
    }

}
