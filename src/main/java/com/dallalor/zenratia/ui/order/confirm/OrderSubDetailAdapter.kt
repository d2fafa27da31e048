/*
 * Binds each OrderBean as a foldable card with a status label coloured by orderStatus, a period
 * number, an order code and an amount line. When unfolded, the card also shows a detail block with
 * creation time, payment method and payment time. Tapping the card header flips the item's isFold
 * flag and redraws the list. A copy button puts the order code on the clipboard through AppUtil.
 * The four status colours are read from resources once in init and reused for every row.
 */
package com.dallalor.zenratia.ui.order.confirm

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.util.AppUtil

class OrderSubDetailAdapter(var aContext: Context) : BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.adapter_order_sub_detail_info) {
    /**
     * These stay 0 until init fills them from resources.
     */
    var colorGreen = 0
    var colorYellow = 0
    var colorGray = 0
    var colorNormal = 0

    init {
        aContext.resources.run {
            colorGreen = getColor(R.color.main_green)
            colorYellow = getColor(R.color.main_yellow)
            colorGray = getColor(R.color.gray9)
            colorNormal = getColor(R.color.gray3)
        }
    }

    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        val tvOrderStatus = holder.getView<TextView>(R.id.tv_order_sub_status)
        // Statuses "1", "2" and "3" map to yellow, green and gray, and any other value, including
        // null, gets the normal colour.
        when (item.orderStatus) {
            "1" -> tvOrderStatus.setTextColor(colorYellow)
            "2" -> tvOrderStatus.setTextColor(colorGreen)
            "3" -> tvOrderStatus.setTextColor(colorGray)
            else -> tvOrderStatus.setTextColor(colorNormal)
        }
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_period_number).text = "第${item.periodNumber}期"
            findViewById<TextView>(R.id.tv_order_sub_info_id).text = "订单编号：${item.orderCode}"
            tvOrderStatus.text =  item.orderStatusText

            // Statuses "2" and "5" show payAmount as paid. "1" shows amount as due, in the price
            // colour. Any other status shows amount under the due label.
            when (item.orderStatus) {
                "2", "5" -> {
                    findViewById<TextView>(R.id.tv_order_sub_amount).text = "支付金额: ¥${item.payAmount}"
                }
                "1" -> {
                    val sp = SpannableString("应付金额: ¥${item.amount}")
                    // Offset 5 is just past "应付金额:", so the span colours " ¥amount" through to the
                    // end.
                    sp.setSpan(
                        ForegroundColorSpan(resources.getColor(R.color.color_price)),
                        5,
                        sp.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.tv_order_sub_amount).text = sp
                }
                else ->
                    findViewById<TextView>(R.id.tv_order_sub_amount).text = "应付金额: ¥${item.amount}"

            }
            // The unfolded branch overwrites the order-code and amount text set above. A folded
            // row keeps the first amount line, while an unfolded row always gets the
            // price-coloured one.
            if (item.isFold) {
                findViewById<LinearLayout>(R.id.ll_order_sub_info).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_order_sub_fold).setImageResource(R.drawable.icon_arrow_down)
            } else {
                findViewById<LinearLayout>(R.id.ll_order_sub_info).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_order_sub_fold).setImageResource(R.drawable.icon_arrow_up)
                findViewById<TextView>(R.id.tv_order_sub_info_id).text = "订单编号: ${item.orderCode}"
                findViewById<TextView>(R.id.tv_order_sub_info_create_time).text = "创建时间: ${item.orderInputTime}"
                // Status "2" or "5" counts as paid here, the same rule the amount line above uses.
                if (item.orderStatus == "2" || item.orderStatus =="5") {
                    findViewById<TextView>(R.id.tv_order_sub_info_pay_type).text = "支付方式：${item.paymentText}"
                    // Visibility is set in both branches because row views are recycled across
                    // items and would otherwise keep the previous item's state.
                    findViewById<TextView>(R.id.tv_order_sub_info_pay_time).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_order_sub_info_pay_time).text = "支付时间: ${item.orderPayTime}"
                    val sp = SpannableString("支付金额: ¥${item.payAmount}")
                    // The same offset 5 applies, since "支付金额:" is also five characters long.
                    sp.setSpan(
                        ForegroundColorSpan(resources.getColor(R.color.color_price)),
                        5,
                        sp.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.tv_order_sub_amount).text = sp
                } else {
                    findViewById<TextView>(R.id.tv_order_sub_info_pay_type).text = "支付方式：未支付"
                    findViewById<TextView>(R.id.tv_order_sub_info_pay_time).visibility = View.GONE
                    val sp = SpannableString("应付金额: ¥${item.amount}")
                    sp.setSpan(
                        ForegroundColorSpan(resources.getColor(R.color.color_price)),
                        5,
                        sp.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.tv_order_sub_amount).text = sp
                }
            }

            // The listeners are reassigned on every bind, so a recycled view always acts on the
            // item it currently shows.
            findViewById<LinearLayout>(R.id.ll_order_sub_group).setOnClickListener {
                // Fold state lives on the data item, so it survives rebinding and scrolling, and
                // notifyDataSetChanged redraws every row, not just this one.
                item.isFold = !item.isFold
                notifyDataSetChanged()
            }
            findViewById<TextView>(R.id.tv_copy_order_sub).setOnClickListener{
                AppUtil.copyText(aContext, item.orderCode, "订单号")
            }

        }
    }

}
