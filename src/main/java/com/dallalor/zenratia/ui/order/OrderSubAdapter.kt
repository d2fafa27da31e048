/*
 * Binds the sub-orders of one main order to list rows. Each row shows a period number, order code,
 * colored status, an amount line and, for unpaid payable items, a countdown to endTime measured
 * against AppUtil's server time. Row and pay-button clicks open screens using both the row's order
 * and mainOrder, so mainOrder must be set before the user taps. One StringBuilder is reused across
 * binds and is cleared before each use.
 */
package com.dallalor.zenratia.ui.order

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.ui.order.confirm.OrderGroupDetailActivity
import com.dallalor.zenratia.util.AppUtil

import java.text.DecimalFormat

/**
 * 功能：订单的子订单
 */
class OrderSubAdapter(var aContext: Context) : BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.adapter_order_sub, null) {
    /**
     * Created on the first countdown and reused after that; it uses the default pattern.
     */
    private var timerDF: DecimalFormat? = null
    /**
     * The parent order. Row clicks dereference it with !!, and the QR pay screen receives it.
     */
    var mainOrder: OrderBean? = null
    var colorGreen = aContext.resources.getColor(R.color.main_green)
    var colorYellow = aContext.resources.getColor(R.color.main_yellow)
    var colorGray = aContext.resources.getColor(R.color.gray9)
    var colorNormal = aContext.resources.getColor(R.color.gray3)
    /**
     * Shared between the code line and the countdown; setLength(0) must come before each reuse, or
     * text from the previous row would remain.
     */
    val sb = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        // Status text color: "1" yellow, "2" green, "3" gray, and any other value the normal dark
        // gray.
        when (item.orderStatus) {
            "1" -> {
                holder.getView<TextView>(R.id.tv_order_sub_status).setTextColor(colorYellow)
            }
            "2" -> {
                holder.getView<TextView>(R.id.tv_order_sub_status).setTextColor(colorGreen)
            }
            "3" -> {
                holder.getView<TextView>(R.id.tv_order_sub_status).setTextColor(colorGray)
            }
            else -> {
                holder.getView<TextView>(R.id.tv_order_sub_status).setTextColor(colorNormal)
            }
        }
        holder.itemView.apply {
            findViewById<TextView>(R.id.tv_period_number).text = "第${item.periodNumber}期"
            sb.setLength(0)
            sb.append("订单编号：").append(item.orderCode)
            findViewById<TextView>(R.id.tv_order_sub_code).text = sb.toString()
            holder.getView<TextView>(R.id.tv_order_sub_status).text = item.orderStatusText
            when (item.orderStatus) {
                "2", "5" -> {
                    findViewById<TextView>(R.id.tv_order_sub_amount).text = "支付金额: ¥${item.payAmount}"
                }
                "1" -> {
                    val ssb = SpannableString("应付金额: ¥${item.amount}")
                    // Index 5 is the space after "应付金额:", so " ¥" and the amount take the price
                    // color.
                    ssb.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_price)), 5, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    findViewById<TextView>(R.id.tv_order_sub_amount).text = ssb
                }
                else -> findViewById<TextView>(R.id.tv_order_sub_amount).text = "应付金额: ¥${item.amount}"
            }
            // The countdown block appears only when the item is payable (isPayment 1) and its
            // status is "1"; otherwise the block is removed from the layout.
            if (item.isPayment == 1 && item.orderStatus == "1") {
                findViewById<LinearLayout>(R.id.ll_order_sub_wait_pay).visibility = View.VISIBLE
                // leftTime is worked out once per bind and is not updated while the row stays on
                // screen.
                val leftTime = item.endTime - AppUtil.getServerTime()
                // Under 1000 (less than one second left, or already past endTime), a prompt to pay
                // soon replaces the countdown.
                if (leftTime < 1000) {
                    findViewById<TextView>(R.id.tv_sub_left_time).text = "请尽快完成支付"
                } else {
                    val timeInfo = TimeUtil.getTimeInfo(leftTime)
                    sb.setLength(0)
                    sb.append("剩余时间: ")
                    // Hours are shown together with days, and on their own only when above 0;
                    // minutes and seconds are always added. For example, day 0, hour 2, minutes 3,
                    // seconds 4 gives "剩余时间: 2小时3分4秒".
                    if (timeInfo.day > 0) {
                        sb.append(timeInfo.day).append("天")
                        sb.append(timeInfo.hour).append("小时")
                    } else if (timeInfo.hour > 0) {
                        sb.append(timeInfo.hour).append("小时")
                    }
                    if (timerDF == null) {
                        timerDF = DecimalFormat()
                    }
                    sb.append(timeInfo.minutes).append("分").append(timerDF!!.format(timeInfo.seconds)).append("秒")
                    val ssb = SpannableString(sb)
                    // As above, index 5 is the space after the colon, so only the time part is
                    // colored.
                    ssb.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_price)), 5, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    findViewById<TextView>(R.id.tv_sub_left_time).text = ssb
                }

            } else {
                findViewById<LinearLayout>(R.id.ll_order_sub_wait_pay).visibility = View.GONE
            }
            // Listeners are set again on every bind, so each one captures the item currently in
            // the row.
            findViewById<TextView>(R.id.tv_sub_goto_pay).setOnClickListener {
                // Payment "7" hands both orders to PayQrCodeActivity through its static fields
                // before starting it; these fields must be set first. Any other payment opens the
                // group order detail.
                if (item.payment == "7") {
                    PayQrCodeActivity.orderBean = mainOrder
                    PayQrCodeActivity.subOrderBean = item
                    PayQrCodeActivity.start(aContext)
                } else {
                    OrderGroupDetailActivity.start(aContext, mainOrder!!.orderID, item.orderID)
                }

            }
        }

        holder.itemView.setOnClickListener {
            OrderGroupDetailActivity.start(aContext, mainOrder!!.orderID, item.orderID)
        }
    }
}
