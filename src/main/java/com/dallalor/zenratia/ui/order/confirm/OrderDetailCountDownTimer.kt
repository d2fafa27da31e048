/*
 * Counts down the time left to pay on the order detail screen, ticking once per second. Each tick
 * writes the remaining time into `tv_close_timer`, with the time part in `priceColor`. When it
 * finishes, it hides the timer, calls `closeOrder(false)` on the activity, and shows a message
 * dialog whose confirm button finishes the activity. The two-digit formatter is kept on the
 * activity as `timerDF` and created on the first tick.
 */
package com.dallalor.zenratia.ui.order.confirm

import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.dallalor.core.data.TimeInfo
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.R

import java.text.DecimalFormat

class OrderDetailCountDownTimer(millisInFuture: Long, private val activity: OrderDetailActivity, private val priceColor: Int) : CountDownTimer(millisInFuture, 1000) {

    override fun onFinish() {
        activity.findViewById<TextView>(R.id.tv_close_timer).visibility = View.GONE
        activity.closeOrder(false)
        IDialog.getInstance().showMessageDialog(activity, null, "订单已失效，请重新下单!", "确定", true) { activity.finish() }
    }

    override fun onTick(millisUntilFinished: Long) {
        // The formatter is created lazily and stored on the activity, so later ticks reuse it.
        if (activity.timerDF == null) {
            activity.timerDF = DecimalFormat("00")
        }
        val info: TimeInfo = TimeUtil.getTimeInfo(millisUntilFinished)
        // The leading unit is left unpadded and the smaller units are padded to two digits. For
        // example, 1 day 2 h 3 m 4 s gives "1天02小时03分04秒", and 5 m 9 s gives "5分09秒". Units of
        // zero at the front are dropped.
        val timeString = if (info.day > 0) {
            info.day.toString() + "天" + activity.timerDF!!.format(info.hour) + "小时" + activity.timerDF!!.format(info.minutes) + "分" + activity.timerDF!!.format(info.seconds) + "秒"
        } else {
            if (info.hour > 0) {
                info.hour.toString() + "小时" + activity.timerDF!!.format(info.minutes) + "分" + activity.timerDF!!.format(info.seconds) + "秒"
            } else {
                info.minutes.toString() + "分" + activity.timerDF!!.format(info.seconds) + "秒"
            }
        }

        val spannableString = SpannableString("$timeString 后订单自动关闭")
        val span = ForegroundColorSpan(priceColor)
        // The span ends where "后订单" starts, so it colours the time together with the space that
        // follows it.
        spannableString.setSpan(span, 0, spannableString.indexOf("后订单"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        activity.findViewById<TextView>(R.id.tv_close_timer).text = spannableString
    }
}
