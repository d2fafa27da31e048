/*
 * Shows a reminder that cannot be cancelled, telling the user how long they have left to pay for
 * an order, with a button that opens that order's detail screen. onCreate wires both buttons,
 * delays showing the close icon and builds the countdown text once from the server clock, so the
 * text does not update while the dialog is open. onClick either dismisses the dialog or opens the
 * group or single order detail.
 */
package com.dallalor.zenratia.ui

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.BaseDialog
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.ui.order.confirm.OrderDetailActivity
import com.dallalor.zenratia.ui.order.confirm.OrderGroupDetailActivity
import com.dallalor.zenratia.util.AppUtil

class OrderPayTipDialog(val activity: BaseActivity, val bean: OrderBean) : BaseDialog(activity, R.style.translucentDialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_order_pay_tip)
        this.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        this.findViewById<TextView>(R.id.tv_goto_pay).setOnClickListener(this)
        // Back presses and outside taps are ignored, so the close icon and the pay button are the
        // only ways to leave the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The close icon is hidden at first and revealed 1500 ms later through the app-wide
        // handler, so the user cannot dismiss the reminder straight away.
        this.findViewById<ImageView>(R.id.iv_close).visibility=View.INVISIBLE
        HlsApp.instance.mHandler?.postDelayed({
            this.findViewById<ImageView>(R.id.iv_close).visibility=View.VISIBLE
        },1500)
        // The remaining time is the parsed close timestamp minus AppUtil.serverTime, so it follows
        // the server clock; below one second, a plain hurry-up text replaces the countdown.
        val time = TimeUtil.date2TimeStamp(bean.orderCloseTime,"yyyy-MM-dd HH:mm:ss")-AppUtil.serverTime
        if (time < 1000){
            this.findViewById<TextView>(R.id.tv_pay_time).text="请尽快完成支付"
        }else{
            val info = TimeUtil.getTimeInfo(time)
            val ssb = SpannableStringBuilder()
            val tipColor = activity.resources.getColor(R.color.tip_red)
            var index = 0
            // When there are days, hours are always written, even as 0; otherwise hours appear
            // only when nonzero. Minutes and seconds are always appended.
            if (info.day > 0){
                ssb.append(info.day.toString()).append("天")
                // Each span ends at the length minus the unit's character count, so only the
                // digits turn red: for 2 days 3 hours, "2天" colours 0..1 and "3小时" colours 2..3.
                ssb.setSpan(ForegroundColorSpan(tipColor),index,ssb.length-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                index = ssb.length
                ssb.append(info.hour.toString()).append("小时")
                ssb.setSpan(ForegroundColorSpan(tipColor),index,ssb.length-2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                index=ssb.length
            }else if (info.hour >0){
                ssb.append(info.hour.toString()).append("小时")
                ssb.setSpan(ForegroundColorSpan(tipColor),index,ssb.length-2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                index = ssb.length
            }
            ssb.append(info.minutes.toString()).append("分")
            ssb.setSpan(ForegroundColorSpan(tipColor),index,ssb.length-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            index=ssb.length
            ssb.append(info.seconds.toString()).append("秒")
            ssb.setSpan(ForegroundColorSpan(tipColor),index,ssb.length-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            this.findViewById<TextView>(R.id.tv_pay_time).text = ssb
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_close->{
                dismiss()
            }
            R.id.tv_goto_pay->{
                // A non-empty parentOrderID opens the group detail with both IDs; a null or empty
                // one falls back to the single order detail.
                if (bean.parentOrderID?.isNotEmpty() == true){
                    OrderGroupDetailActivity.start(activity,bean.parentOrderID!!,bean.orderID)
                }else{
                    OrderDetailActivity.start(activity,bean.orderID)
                }
                dismiss()
            }
        }
    }
}
