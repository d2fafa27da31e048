/*
 * Binds each order record into one list row: a colored status label, the order number, then a paid
 * section (amount, share, logistics and group avatars) or an awaiting-payment section with a
 * countdown, then product rows, an appraise button and an optional nested list of installment
 * sub-orders. BaseQuickAdapter calls convert for each bound row. Every branch sets its views'
 * visibility explicitly, because a recycled row keeps whatever the previous order left. A shared
 * StringBuilder and a lazily created DecimalFormat are reused across binds. When a pending order
 * has under 1000 left before its end time, binding itself asks the OrderViewModel to close that
 * order.
 */
package com.dallalor.zenratia.ui.order

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.core.view.riv.RoundedImageView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel
import java.text.DecimalFormat

/**
 * orderViewModel may be null; expired pending orders are then only displayed, and no close request
 * is sent.
 */
class OrderListAdapter(var aContext: Context, var orderViewModel: OrderViewModel?) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.adapter_order, null) {
    /**
     * Created on the first countdown bind and kept for later rows; it formats only the seconds
     * part.
     */
    private var timerDF: DecimalFormat? = null
    /**
     * The four status colors are resolved once in init, so binding does not look them up for each
     * row.
     */
    var colorGreen: Int
    var colorYellow: Int
    var colorGray: Int
    var colorNormal: Int
    /**
     * One scratch buffer serves all binds; each use starts with setLength(0), so the previous
     * row's text never leaks into the next.
     */
    val sb = StringBuilder()

    init {
        val resources = aContext.resources
        colorGreen = resources.getColor(R.color.main_green)
        colorYellow = resources.getColor(R.color.main_yellow)
        colorGray = resources.getColor(R.color.gray9)
        colorNormal = resources.getColor(R.color.gray3)
    }

    /**
     * Builds the whole row from item. Order matters where a later block overrides an earlier
     * visibility, as when installment orders hide the real-pay text that was just made visible.
     */
    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        val tvStatus = holder.getView<TextView>(R.id.tv_order_status)
        // Chooses a local status label and sets its color in one pass. For status "2", the nested
        // choice first checks shipping state and then, for group orders (source 10), whether the
        // group has formed. The label is displayed only for unformed group orders, and other rows
        // show the server's orderStatusText, but the color chosen here applies to every row.
        val defText = when (item.orderStatus) {
            "1" -> {
                tvStatus.setTextColor(colorYellow)
                "待支付"
            }
            "2" -> {
                when (item.logisticStatus) {
                    1 -> "待发货"
                    2 -> "运输中"
                    3 -> "已签收"
                    else -> {
                        when (item.orderSource) {
                            10 -> {
                                val bean = item.activity
                                // A group counts as formed only when activity, its group and
                                // groupStatus == 1 are all present. A null anywhere leads to the
                                // waiting-for-group label, and the same test decides the displayed
                                // text and the share button below.
                                if (bean == null || bean.group == null || bean.group?.groupStatus != 1) {
                                    "待成团"
                                } else {
                                    "交易成功"
                                }
                            }
                            else -> {
                                "交易成功"
                            }
                        }
                    }
                }.also {
                    // also runs after whichever nested branch produced the label, so every paid
                    // order is green whatever its label.
                    tvStatus.setTextColor(colorGreen)
                }
            }
            "3" -> {
                tvStatus.setTextColor(colorGray)
                "已取消"
            }
            "4" -> {
                tvStatus.setTextColor(colorNormal)
                "已删除"
            }
            "5" -> {
                tvStatus.setTextColor(colorNormal)
                "已退款"
            }
            else -> {
                tvStatus.setTextColor(colorNormal)
                ""
            }
        }

        holder.apply {
            sb.setLength(0)
            sb.append("订单号：").append(item.orderCode)
            getView<TextView>(R.id.tv_order_number).text = sb.toString()

            // Example: a source-10 order with groupStatus 1 shows orderStatusText, while one with
            // a null group shows the local waiting label chosen above.
            when (item.orderSource) {
                10 -> {
                    val bean = item.activity
                    if (bean == null || bean.group == null || bean.group?.groupStatus != 1) {
                        tvStatus.text = defText
                    } else {
                        tvStatus.text = item.orderStatusText
                    }
                }
                else -> {
                    tvStatus.text = item.orderStatusText
                }
            }

            // Only "2" (paid) and "1" (awaiting payment) get a bottom section; any other status
            // hides both ll_payed and ll_wait_pay.
            when (item.orderStatus) {
                "2" -> {
                    // Reset first, because this row view may last have shown an installment order,
                    // which hides the amount below.
                    getView<TextView>(R.id.tv_order_real_pay).visibility = View.VISIBLE
                    getView<TextView>(R.id.tv_real_pay_label).visibility = View.GONE
                    getView<LinearLayout>(R.id.ll_payed).visibility = View.VISIBLE
                    getView<LinearLayout>(R.id.ll_wait_pay).visibility = View.GONE

                    when (item.orderSource) {
                        // These sources show a real paid amount. Installment orders instead hide
                        // both the amount and its label.
                        1, 2, 9, 10 -> {
                            if (item.isInstallment == 1) {
                                getView<TextView>(R.id.tv_order_real_pay).visibility = View.GONE
                                getView<TextView>(R.id.tv_real_pay_label).visibility = View.GONE
                            } else {
                                var payAmount = 0.0
                                // A blank or unparsable payAmount leaves payAmount at 0.0, which
                                // sends points products to the points-only text below.
                                try {
                                    payAmount = if (item.payAmount?.isNotEmpty() == true) {
                                        item.payAmount!!.toDouble()
                                    } else {
                                        0.0
                                    }
                                } catch (e: Exception) {
                                }

                                // prodSysType 1 with a positive cash part shows points plus cash.
                                // Example: integralNum 200 and payAmount "9.9" give "200积分+¥9.9";
                                // indexOf("+") is 5, so only that one character gets the gray3
                                // span.
                                if (item.prodSysType == 1 && payAmount > 0) {
                                    val text = "${item.integralNum}积分+¥${item.payAmount}"
                                    val spannable = SpannableString(text)
                                    val index = text.indexOf("+")
                                    spannable.setSpan(
                                        ForegroundColorSpan(itemView.resources.getColor(R.color.gray3)),
                                        index,
                                        index + 1,
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                    )
                                    getView<TextView>(R.id.tv_order_real_pay).text = spannable
                                } else {
                                    // With no cash part, a points product shows only its points.
                                    // Other products show the raw payAmount string after the
                                    // currency sign, not the parsed number.
                                    if (item.prodSysType == 1) {
                                        getView<TextView>(R.id.tv_order_real_pay).text = "${item.integralNum}积分"
                                    } else {
                                        getView<TextView>(R.id.tv_order_real_pay).text = "¥${item.payAmount}"
                                    }
                                }

                                // The label is shown only when a real amount is written; the
                                // fixed-text sources below keep the hidden state from the reset
                                // above.
                                getView<TextView>(R.id.tv_real_pay_label).visibility = View.VISIBLE
                            }
                        }
                        // These sources replace the amount with a fixed description and leave the
                        // pay label hidden.
                        4, 5 -> {
                            getView<TextView>(R.id.tv_order_real_pay).text = "赠送"
                        }
                        3 -> {
                            getView<TextView>(R.id.tv_order_real_pay).text = "免费"
                        }
                        6 -> {
                            getView<TextView>(R.id.tv_order_real_pay).text = "优惠券兑换"
                        }
                        7 -> {
                            getView<TextView>(R.id.tv_order_real_pay).text = "新用户大礼包"
                        }
                        8, 11 -> {
                            getView<TextView>(R.id.tv_order_real_pay).text = "外部订单"
                        }
                        12 -> {
                            getView<TextView>(R.id.tv_order_real_pay).text = "补发教材"
                        }
                        else -> {
                            // Sources not listed hide the amount altogether.
                            getView<TextView>(R.id.tv_order_real_pay).visibility = View.GONE
                        }
                    }

                    // Share is offered only on group orders whose group has not formed yet, by the
                    // same test used for the status text.
                    when (item.orderSource) {
                        10 -> {
                            val bean = item.activity
                            if (bean == null || bean.group == null || bean.group?.groupStatus != 1) {
                                getView<TextView>(R.id.tv_share).visibility = View.VISIBLE
                            } else {
                                getView<TextView>(R.id.tv_share).visibility = View.GONE
                            }
                        }
                        else -> {
                            getView<TextView>(R.id.tv_share).visibility = View.GONE
                        }
                    }

                    // The logistics button appears for logisticStatus 2 or 3, and not for 1 or any
                    // other value.
                    if (item.logisticStatus == 2 || item.logisticStatus == 3) {
                        getView<TextView>(R.id.tv_logistics).visibility = View.VISIBLE
                    } else {
                        getView<TextView>(R.id.tv_logistics).visibility = View.GONE
                    }

                    if (item.orderSource != 10) {
                        getView<LinearLayout>(R.id.ll_group_head).visibility = View.GONE
                    } else {
                        getView<LinearLayout>(R.id.ll_group_head).visibility = View.VISIBLE
                        // Avatars overlap by half their width through a negative left margin on
                        // every avatar except the first. Example: with a 40 px width, each later
                        // avatar starts 20 px left of the previous one's right edge.
                        var width = itemView.resources.getDimensionPixelSize(R.dimen.d_20dp)
                        val params = LinearLayout.LayoutParams(width, width)
                        params.leftMargin = -(width / 2)
                        // Collects the members' head image URLs in order; if activity, group or
                        // member is null, the list stays empty and no avatars are drawn.
                        val headUrls = ArrayList<String>()
                        val bean = item.activity
                        if (bean != null) {
                            if (bean.group != null) {
                                if (bean.group?.member != null) {
                                    for (m in bean.group!!.member!!) {
                                        headUrls.add(m.headImg)
                                    }
                                }
                            }
                        }
                        // The head row is cleared on every bind and refilled only when the group
                        // has at least one member.
                        getView<LinearLayout>(R.id.ll_group_head).removeAllViews()
                        if (headUrls.isNotEmpty()) {
                            // memberNumber sets how many slots are drawn, and slots past the
                            // collected heads get the placeholder drawable. Example: memberNumber
                            // 3 with one member gives one real head and two placeholders. If
                            // memberNumber is smaller than the head count, the extra heads are not
                            // drawn.
                            val memberNumber = item.activity.memberNumber
                            for (i in 0 until memberNumber) {
                                val head = RoundedImageView(itemView.context)
                                if (i < headUrls.size) {
                                    ImgLoader.displayHead(itemView.context, headUrls[i], head)
                                } else {
                                    ImgLoader.display(itemView.context, R.drawable.head_wenhao, head)
                                }
                                head.setOval(true)
                                if (i == 0) {
                                    getView<LinearLayout>(R.id.ll_group_head).addView(head, LinearLayout.LayoutParams(width, width))
                                } else {
                                    getView<LinearLayout>(R.id.ll_group_head).addView(head, params)
                                }
                                // Elevation drops by one per slot (100, 99, 98 ...), so each
                                // avatar is drawn over its right neighbor where they overlap.
                                head.translationZ = (100 - i).toFloat()
                            }
                        }
                    }
                }
                "1" -> {
                    // Awaiting payment: the paid section is swapped for the pending one.
                    getView<LinearLayout>(R.id.ll_payed).visibility = View.GONE
                    getView<LinearLayout>(R.id.ll_wait_pay).visibility = View.VISIBLE

                    when (item.orderSource) {
                        // Sources 9 and 10 show a live countdown; other sources show a close
                        // button instead.
                        9, 10 -> {
                            getView<TextView>(R.id.tv_time_label).visibility = View.VISIBLE
                            if (timerDF == null) {
                                timerDF = DecimalFormat()
                            }
                            // Remaining time is endTime minus AppUtil.serverTime. When under 1000
                            // remain and the order is not an installment order, the view model is
                            // asked to close it. This happens inside binding, so it repeats on
                            // every bind of such a row.
                            var millis = item.endTime - AppUtil.serverTime
                            if (millis < 1000 && item.isInstallment != 1) {
                                orderViewModel?.closeOrder(item.orderID, false, item.prodSysType)
                            }
                            // A negative remainder is clamped to 0, so the countdown never shows
                            // negative parts.
                            val timeInfo = TimeUtil.getTimeInfo(if (millis < 0) {
                                0
                            } else {
                                millis
                            })
                            // Days and hours appear only when non-zero, minutes always appear, and
                            // seconds pass through timerDF. Example: 0 days, 0 hours, 5 minutes
                            // and 3 seconds read "5分3秒". With a day count, the text size is also
                            // set to 10.
                            sb.setLength(0)
                            if (timeInfo.day > 0) {
                                sb.append(timeInfo.day).append("天")
                                getView<TextView>(R.id.tv_time_left).textSize = 10F
                            }
                            if (timeInfo.hour > 0) {
                                sb.append(timeInfo.hour).append("小时")
                            }
                            sb.append(timeInfo.minutes).append("分").append(timerDF!!.format(timeInfo.seconds)).append("秒")
                            getView<TextView>(R.id.tv_time_left).text = sb.toString()
                            getView<TextView>(R.id.tv_time_left).visibility = View.VISIBLE
                            getView<TextView>(R.id.tv_close).visibility = View.GONE
                        }
                        else -> {
                            // Cleared as well as hidden, so a recycled view carries no previous
                            // countdown string.
                            getView<TextView>(R.id.tv_time_label).visibility = View.GONE
                            getView<TextView>(R.id.tv_time_left).visibility = View.GONE
                            getView<TextView>(R.id.tv_time_left).text = ""
                            var millis = item.endTime - AppUtil.serverTime
                            // Sends the same close request as the countdown branch, without
                            // showing the time left.
                            if (millis < 1000 && item.isInstallment != 1) {
                                orderViewModel?.closeOrder(item.orderID, false, item.prodSysType)
                            }
                            getView<TextView>(R.id.tv_close).visibility = View.VISIBLE
                        }
                    }

                    // The pending section shows amount, whereas the paid section uses payAmount.
                    getView<TextView>(R.id.tv_wait_pay).text = "¥${item.amount}"
                }
                else -> {
                    getView<LinearLayout>(R.id.ll_payed).visibility = View.GONE
                    getView<LinearLayout>(R.id.ll_wait_pay).visibility = View.GONE
                }
            }

            // Product rows are rebuilt on every bind. Old OrderProductView children are removed
            // first so recycled rows do not pile up products, and each new view gets both the
            // product and its parent order.
            getView<LinearLayout>(R.id.ll_product).removeAllViews()
            if (item.product != null) {
                for (prod in item.product!!) {
                    val productView = OrderProductView(itemView.context)
                    productView.setData(prod, item)
                    getView<LinearLayout>(R.id.ll_product).addView(productView)
                }
            }

            // Appraise is offered only for paid orders with at least one product and a prodSysType
            // other than 1.
            if (item.orderStatus == "2") {
                if ((item.product != null && item.product!!.isNotEmpty() && item.prodSysType != 1)) {
                    getView<TextView>(R.id.tv_appraise).visibility = View.VISIBLE
                } else {
                    getView<TextView>(R.id.tv_appraise).visibility = View.GONE
                }
            } else {
                getView<TextView>(R.id.tv_appraise).visibility = View.GONE
            }

            // The same margin pads the container on three sides; the bottom gets it only when no
            // sub-order list follows.
            val padding = aContext.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
            // Installment orders with stage data replace the order-number row with a nested list
            // of sub-orders. An installment order whose stage list is null or empty uses the
            // normal layout.
            if (item.isInstallment == 1 && item.byStagesData?.isNotEmpty() == true) {
                getView<LinearLayout>(R.id.ll_order_number).visibility = View.GONE
                getView<View>(R.id.divider_sub).visibility = View.VISIBLE
                getView<RecyclerView>(R.id.rv_order_sub).visibility = View.VISIBLE

                // An OrderSubAdapter already attached to this recycled row is reused. The divider
                // decoration is added only when a new adapter is created, so repeated binds do not
                // stack decorations.
                var orderSubAdapter = itemView.findViewById<RecyclerView>(R.id.rv_order_sub).adapter as? OrderSubAdapter
                if (orderSubAdapter == null) {
                    //添加装饰
                    val thickness = itemView.resources.getDimensionPixelSize(R.dimen.divider)
                    val decoration = RecyclerViewItemDecoration.Builder(aContext)
                        .color(itemView.resources.getColor(R.color.divider))
                        .thickness(thickness)
                        .firstLineVisible(false)
                        .lastLineVisible(false)
                        .create()
                    itemView.findViewById<RecyclerView>(R.id.rv_order_sub).addItemDecoration(decoration)

                    orderSubAdapter = OrderSubAdapter(aContext)
                }
                // The sub-adapter takes this order's stage list and parent order, is reattached
                // and fully refreshed, because a reused adapter still holds the previous order's
                // data.
                orderSubAdapter.data = item.byStagesData!!
                orderSubAdapter.mainOrder = item
                itemView.findViewById<RecyclerView>(R.id.rv_order_sub).adapter = orderSubAdapter
                orderSubAdapter.notifyDataSetChanged()
                // Bottom padding is 0 here, unlike the full padding in the non-installment branch.
                getView<LinearLayout>(R.id.ll_order_container).setPadding(padding, padding, padding, 0)
            } else {
                getView<LinearLayout>(R.id.ll_order_number).visibility = View.VISIBLE
                getView<View>(R.id.divider_sub).visibility = View.GONE
                getView<RecyclerView>(R.id.rv_order_sub).visibility = View.GONE
                getView<LinearLayout>(R.id.ll_order_container).setPadding(padding, padding, padding, padding)
            }
        }

    }
}
