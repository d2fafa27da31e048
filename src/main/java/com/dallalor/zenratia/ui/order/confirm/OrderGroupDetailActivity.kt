/*
 * Shows one order, which may be split into staged sub-orders, and lets the user pay, close,
 * re-address, track, share or appraise it. initData reads the order ID from the intent and
 * refreshData asks OrderViewModel for the order. The orderBeanLiveData observer builds each
 * product's hbfq list and calls initOrder, which runs initProd, findCurSubOrder, initCurOrder and
 * initSubOrder in that order, because each step reads fields the one before it set. Payment
 * requests go through reqPayInfo to the view model, whose LiveData passes the result to the Alipay
 * or WeChat helper. Payment outcomes come back as EventBus events to onEvent, and a CountDownTimer
 * shows the time left to pay.
 */
package com.dallalor.zenratia.ui.order.confirm

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.text.HtmlCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.core.view.riv.RoundedImageView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.AliPayResult
import com.dallalor.zenratia.bean.HbfqBean
import com.dallalor.zenratia.bean.LogisticAddressBean
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.bean.RcvAddressBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.req.ReqOrderLogisticBean
import com.dallalor.zenratia.ui.address.AddressListActivity
import com.dallalor.zenratia.ui.appraise.AppraiseActivity
import com.dallalor.zenratia.ui.appraise.AppraiseContentBean
import com.dallalor.zenratia.ui.order.AppraiseProdListActivity
import com.dallalor.zenratia.ui.order.GroupOrderShareActivity
import com.dallalor.zenratia.ui.order.OrderLogisticsActivity
import com.dallalor.zenratia.ui.order.OrderPaySuccessActivity
import com.dallalor.zenratia.ui.order.OrderProductView
import com.dallalor.zenratia.ui.order.PayQrCodeActivity
import com.dallalor.zenratia.ui.order.PaySuccessActivity
import com.dallalor.zenratia.util.AlipayUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel
import kotlinx.android.synthetic.main.activity_order_group_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList
import kotlin.math.abs

/**
 * Every field below is rebuilt from the latest loaded OrderBean on each refresh. The pay-type
 * fields (data_pay, isHbfq, hbfqArr, scanPay) are written in initCurOrder and read by the click
 * handlers and by reqPayInfo.
 */
class OrderGroupDetailActivity : AppBaseActivity() {
    /**
     * Two-digit formatter for the countdown; onTick creates it on first use and reuses it after
     * that.
     */
    var timerDF: DecimalFormat? = null
    private lateinit var loadPageHolder: LoadPageHolder
    private val orderViewModel: OrderViewModel by lazy { ViewModelProvider(this)[OrderViewModel::class.java] }
    /**
     * Held so a restarted countdown can cancel the old one, and so onDestroy can stop it before
     * onFinish can close the order.
     */
    private var timer: CountDownTimer? = null

    var isProdContent = false
    var orderID: String? = null
    var subOrderID: String? = null
    var orderBean: OrderBean? = null
    var subOrderBean: OrderBean? = null
    var prodList: ArrayList<OrderProductBean>? = null
    var addressBean: RcvAddressBean? = null
    /**
     * Amount of the current sub-order, parsed in initCurOrder; it is the base for the price row
     * and for the hbfq per-period figures.
     */
    var payAmount = 0.0
    var reduceSum = 0.0
    var needPay = false
    var needAddress = false
    var canEditAddress = false
    /**
     * Guards against a second pay request while one is in flight. It is cleared by the pay-info
     * observers and by the error observer.
     */
    var confirmPayIng = false
    /**
     * Stays true unless at least one product offers hbfq; while true the hbfq description row is
     * hidden.
     */
    var isNotHbfqAll = true
    /**
     * Set when products disagree on pay method, period count or per-period pay flag; the dialog
     * then gets no shared hbfq list and calculateHbfq does nothing.
     */
    var hbfqNotMerge = false
    var enableCoupon = true
    var couponSelected: ArrayList<String> = arrayListOf()
    /**
     * 1 when hbfq choices can be offered, 2 when they cannot; it is passed straight to
     * PayTypeSelectDialog.
     */
    var isHbfq = 2
    var hbfqArr: ArrayList<HbfqBean>? = null
    var templateID = 0
    /**
     * One of "wepay", "alipay", "alipay_hbfq_1".."alipay_hbfq_3" or "7"; updatePayType and
     * reqPayInfo both switch on this value.
     */
    var data_pay = "alipay" //商品支付类型

    var scanPay = false
    /**
     * Taken from the first product; a value of 1 turns on scanPay in initCurOrder.
     */
    var templatePay = 0 //1：扫码
    /**
     * Sub-orders other than the current one, reused as the adapter data on each refresh.
     */
    val subOrders: ArrayList<OrderBean> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the base activity sees it while it sets up the window.
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun initView() {
        super.initView()
        loadPageHolder = LoadPageHolder(
            findViewById<FrameLayout>(
                R.id.fl_container
            )
        )
    }

    override fun initData() {
        super.initData()
        // "arg" carries the order ID and "arg1" the optional sub-order ID, matching the extras
        // written by start().
        intent.run {
            orderID = getStringExtra("arg")
            subOrderID = getStringExtra("arg1")
        }
        if (orderID.isNullOrEmpty()) {
            finish()
            return
        }
        // When AppUtil.isFitPadUI() is true the header uses a fixed 60dp height with the gradient
        // title bar (in day mode only) instead of the weighted image header.
        if (AppUtil.isFitPadUI()) {
            if (!ThemeHelper.isNightMode()) {
                titlebar.setBackgroundResource(R.drawable.blue_gradient_common_top_bg)
                av_top_bg.isVisible = true
            }
            wrl_top_bg.setWeightEnable(false)
            wrl_top_bg.layoutParams.height = resources.getDimensionPixelSize(R.dimen.d_60dp)
            iv_top_bg.isVisible = false
        } else {
            iv_top_bg.isVisible = true
            av_top_bg.isVisible = false
        }
        if (orderID.isNullOrEmpty()) {
            orderID = orderBean!!.orderID
        }
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_address_right.setOnClickListener(this)
        tv_close_order.setOnClickListener(this)
        tv_confirm_pay.setOnClickListener(this)
        tv_logistics.setOnClickListener(this)
        tv_share.setOnClickListener(this)
        tv_appraise.setOnClickListener(this)
        rl_pay_type.setOnClickListener(this)
        ll_content_container.setOnClickListener(this)
        tv_copy_order.setOnClickListener(this)

        scroll_view.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            KeyBoardUtil.hideKeyBoard(this@OrderGroupDetailActivity)
        }

        // Errors of type "getOrder" replace the page with the empty/error state. Any other error
        // came from a pay or close request, so the code drops the progress dialog and re-enables
        // paying.
        orderViewModel.errorLiveData.observe(this) {
            if ("getOrder" == it.type) {
                showEmptyOrError(loadPageHolder, it)
            } else {
                dismissProgressDialog()
                confirmPayIng = false
            }
        }
        // Each pay-info observer hands the data to the payment helper and then resets
        // confirmPayIng, so the pay button works again whether or not the payment finishes.
        orderViewModel.alipayInfoLiveData.observe(this) {
            AlipayUtil.alipay(this, it)
            dismissProgressDialog()
            confirmPayIng = false
        }
        orderViewModel.wxPayInfoLiveData.observe(this) {
            // sendWxPay returning false means the WeChat request was not sent.
            if (!WeChatUtil.sendWxPay(it)) {
                failedPay()
            }
            confirmPayIng = false
            dismissProgressDialog()
        }
        orderViewModel.hbfqInfoLiveData.observe(this) {
            AlipayUtil.alipay(this, it)
            confirmPayIng = false
            dismissProgressDialog()
        }
        orderViewModel.orderBeanLiveData.observe(this) {
            // A missing order or blank orderID shows the empty state and skips initOrder, so
            // orderBean keeps its previous value.
            if (it == null || it.orderID == null || it.orderID.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                return@observe
            }
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            orderBean = it
            // Turns each product's payAwayInfo into an ordered hbfq list of 3, 6 and 12 periods.
            // The index of an entry in this list is later chosen by the "alipay_hbfq_N" pay keys.
            orderBean?.product?.forEach { prod ->
                if (prod.payAwayInfo != null) {
                    prod.hbfq = arrayListOf()
                    if (prod.payAwayInfo.threePay != null) {
                        prod.payAwayInfo.threePay.num = 3
                        // The rate arrives as a percent string. For example, "1.8%" becomes 1.8 *
                        // 0.01 = 0.018, the fee fraction used by calculateHbfq.
                        prod.payAwayInfo.threePay.dRate =
                            prod.payAwayInfo.threePay.rate.replace(
                                "%", ""
                            ).toDouble() * 0.01
                        prod.hbfq.add(prod.payAwayInfo.threePay)
                    }
                    if (prod.payAwayInfo.sixPay != null) {
                        prod.payAwayInfo.sixPay.num = 6
                        prod.payAwayInfo.sixPay.dRate =
                            prod.payAwayInfo.sixPay.rate.replace(
                                "%", ""
                            ).toDouble() * 0.01
                        prod.hbfq.add(prod.payAwayInfo.sixPay)
                    }
                    if (prod.payAwayInfo.yearPay != null) {
                        prod.payAwayInfo.yearPay.num = 12
                        prod.payAwayInfo.yearPay.dRate =
                            prod.payAwayInfo.yearPay.rate.replace(
                                "%", ""
                            ).toDouble() * 0.01
                        prod.hbfq.add(prod.payAwayInfo.yearPay)
                    }
                    // payAway 1 marks a product that has at least one hbfq option; other products
                    // keep their server value.
                    if (prod.hbfq.isNotEmpty()) prod.payAway = 1
                }
            }
            initOrder()
        }
    }

    override fun refreshData() {
        super.refreshData()
        // The loading state is shown only on the first load, so a later refresh keeps the current
        // content on screen while it waits.
        if (orderBean == null) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        // Throws if orderID is null; initData returns before this call when the extra is missing.
        orderViewModel.getOrder(orderID!!)
    }

    /**
     * 加载订单
     */
    fun initOrder() {
        initProd()
        findCurSubOrder()
        //加载子订单
        initCurOrder()
        // Address editing is allowed only while the order's status is "1", or while it is "2" with
        // logisticStatus 1. Otherwise the edit button is made invisible but keeps its space.
        canEditAddress = false
        // needAddress was set by initCurOrder just above, from whether the order has a receiver
        // name.
        if (needAddress) {
            cl_address.isVisible = true
            if ("1" == orderBean?.orderStatus) {
                canEditAddress = true
            } else if ("2" == orderBean?.orderStatus && orderBean!!.logisticStatus == 1) {
                canEditAddress = true
            }
            if (canEditAddress) {
                tv_address_right.isVisible = true
            } else {
                tv_address_right.isInvisible = true
            }
            updateAddressView()
        } else {
            cl_address.isVisible = false
        }
        //运费
        if (!orderBean?.postageAmount.isNullOrEmpty()) {
            try {
                val postage = orderBean!!.postageAmount.toDouble()
                if (postage > 0.001) {
                    rl_postage.isVisible = true
                    tv_postage.text =
                        "¥" + StringUtil.formatDot(orderBean!!.postageAmount, 2)
                }
            } catch (_: Exception) {
            }
        }
        // Runs last because it needs the subOrderID that findCurSubOrder settled on.
        initSubOrder()
    }

    /**
     * Picks which staged sub-order the page shows. With no staged data the whole order is its own
     * sub-order. Otherwise the first match wins, in this order: the sub-order whose ID was passed
     * in, then the first one with isPayment == 1, then the first entry. For example, with no ID
     * passed and stages whose isPayment values are [0, 1, 1], the second stage is picked.
     */
    private fun findCurSubOrder() {
        subOrderBean = null
        if (orderBean?.byStagesData == null || orderBean!!.byStagesData.isEmpty()) {
            subOrderBean = orderBean
            subOrderID = orderID
            return
        }
        //传参subOrderID是最高优先级
        if (!subOrderID.isNullOrEmpty()) {
            orderBean?.byStagesData?.forEach {
                if (subOrderID == it.orderID && subOrderBean == null) {
                    subOrderBean = it
                }
            }
            if (subOrderBean == null) {
                subOrderBean = orderBean?.byStagesData?.get(0)
            }
        } else {
            orderBean?.byStagesData?.forEach {
                if (it.isPayment == 1 && subOrderBean == null) {
                    subOrderBean = it
                }
            }
            if (subOrderBean == null) {
                subOrderBean = orderBean?.byStagesData?.get(0)
            }
        }
        subOrderID = subOrderBean?.orderID
    }

    /**
     * 初始化子订单
     */
    private fun initSubOrder() {
        // Shows the other stages below the current one; when the order has no staged data the list
        // is empty and stays hidden.
        subOrders.clear()
        orderBean?.byStagesData?.forEach {
            if (it.orderID != subOrderID) {
                subOrders.add(it)
            }
        }
        if (subOrders.isNotEmpty()) {
            val adapter = OrderSubDetailAdapter(this)
            adapter.data = subOrders
            rv_sub_order.isVisible = true
            val px = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
            val decoration = RecyclerViewItemDecoration.Builder(this)
                .color(Color.TRANSPARENT)
                .thickness(px)
                .firstLineVisible(false)
                .lastLineVisible(false)
                .create()
            // The decoration is added only once, because adapters are replaced on every refresh
            // and spacing would otherwise stack up.
            if (rv_sub_order.itemDecorationCount == 0) rv_sub_order.addItemDecoration(decoration)
            rv_sub_order.adapter = adapter
        } else {
            rv_sub_order.isVisible = false
        }
    }

    /**
     * 初始化子订单信息
     */
    private fun initCurOrder() {
        // For a staged order, a pending sub-order is payable only when its isPayment is 1; a
        // pending non-staged order is always payable.
        if ("1" == subOrderBean?.orderStatus && orderBean?.isInstallment == 1) {
            if (subOrderBean?.isPayment == 1) {
                needPay = true
            }
        } else if ("1" == subOrderBean?.orderStatus) {
            needPay = true
        }
        try {
            // A paid sub-order (status "2") shows what was actually paid, and any other status
            // shows the amount due. If parsing fails, payAmount keeps the 0.0 set by initProd.
            payAmount = if ("2" == subOrderBean?.orderStatus) {
                subOrderBean!!.payAmount!!.toDouble()
            } else {
                subOrderBean!!.amount!!.toDouble()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val mainGreenColor = resources.getColor(R.color.main_green)
        val mainYellowColor = resources.getColor(R.color.main_yellow)
        val gray9Color = resources.getColor(R.color.gray9)
        val gray3Color = resources.getColor(R.color.gray3)
        var orderStateName = ""
        //订单头信息展示
        if (orderBean?.isInstallment == 1 && orderBean?.byStagesData != null && orderBean!!.byStagesData.isNotEmpty()) {
            tv_order_serial.text =
                "订单信息 (第" + subOrderBean?.periodNumber + "期)"
        } else {
            tv_order_serial.text = "订单信息"
        }
        tv_order_number.text = "订单号：" + subOrderBean?.orderCode
        tv_order_info_id.text = "订单编号: " + subOrderBean?.orderCode
        tv_order_info_create_time.text =
            "创建时间: " + subOrderBean?.orderInputTime
        // Sets the bottom bar, the status colour and label, and the action buttons for each
        // status. Later steps may still override the label text.
        when (subOrderBean?.orderStatus) {
            "1" -> {
                if (needPay) {
                    ll_bottom.isVisible = true
                } else {
                    ll_bottom.isGone = true
                }
                orderStateName = "待支付"
                ll_pay_input_info.isVisible = true
                tv_pay_price_label.text = "金额:"
                tv_order_status.setTextColor(mainYellowColor)
                // The close button appears only for orders that are not staged.
                if (orderBean == null || orderBean?.isInstallment != 1) {
                    tv_close_order.isVisible = true
                }
                tv_confirm_pay.isVisible = true
            }

            "2" -> {
                ll_bottom.isVisible = true
                ll_pay_input_info.isGone = true
                tv_pay_price_label.text = "实付:"
                val state = orderBean?.logisticStatus
                when (state) {
                    1 -> orderStateName = "待发货"
                    2 -> orderStateName = "运输中"
                    3 -> orderStateName = "已签收"
                    else -> {
                        if (orderBean?.orderSource == 10) {
                            orderStateName = if (orderBean?.activity?.group == null) {
                                "待成团"
                            } else if (orderBean?.activity?.group!!.groupStatus == 1) {
                                "交易成功"
                            } else {
                                "待成团"
                            }
                        } else {
                            orderStateName = "交易成功"
                        }
                    }
                }
                tv_order_status.setTextColor(mainGreenColor)
                // For orderSource 10, the share button is shown only while a group exists whose
                // groupStatus is not 1.
                if (orderBean?.orderSource == 10) {
                    if (orderBean?.activity?.group == null) {
                        tv_share.isGone = true
                    } else if (orderBean?.activity?.group!!.groupStatus == 1) {
                        tv_share.isGone = true
                    } else {
                        tv_share.isVisible = true
                    }
                } else {
                    tv_share.isGone = true
                }
                if (orderBean!!.logisticStatus == 2 || orderBean!!.logisticStatus == 3) {
                    tv_logistics.isVisible = true
                } else {
                    tv_logistics.isGone = true
                }
                // Draws one avatar slot for each of activity.memberNumber. Slots that have a
                // member get that member's head image, and the rest get a placeholder. Each slot
                // after the first overlaps the one before it by half its width, for example 10dp
                // for 20dp heads. translationZ of 100 - i makes earlier avatars draw on top.
                if (orderBean != null && orderBean!!.orderSource == 10) {
                    ll_group_head.isVisible = true
                    ll_price.isVisible = true
                    val headPx = resources.getDimensionPixelSize(R.dimen.d_20dp)
                    val params = LinearLayout.LayoutParams(headPx, headPx)
                    val overLapParams = LinearLayout.LayoutParams(headPx, headPx)
                    overLapParams.leftMargin = -(headPx / 2)
                    val headUrls = ArrayList<String?>()
                    if (orderBean != null && orderBean?.activity?.group != null && orderBean?.activity?.group?.member != null) {
                        for (member in orderBean!!.activity.group.member) {
                            headUrls.add(member.headImg)
                        }
                    }
                    // When no member has a head URL the row is left as it was, with no views
                    // removed or added.
                    if (headUrls.isNotEmpty()) {
                        ll_group_head.removeAllViews()
                        for (i in 0 until orderBean!!.activity.memberNumber) {
                            val img = RoundedImageView(this)
                            if (i < headUrls.size) {
                                ImgLoader.displayHead(
                                    this,
                                    headUrls[i],
                                    img
                                )
                            } else {
                                ImgLoader.display(
                                    this,
                                    R.drawable.head_wenhao,
                                    img
                                )
                            }
                            img.setOval(true)
                            if (i == 0) {
                                ll_group_head.addView(img, params)
                            } else {
                                ll_group_head.addView(img, overLapParams)
                            }
                            img.translationZ = (100 - i).toFloat()
                        }
                    }
                } else {
                    ll_group_head.isGone = true
                }
                if (!orderBean?.product.isNullOrEmpty()) {
                    tv_appraise.isVisible = true
                }
            }

            "3" -> {
                ll_pay_input_info.isGone = true
                tv_order_status.setTextColor(gray9Color)
                ll_bottom.isGone = true
                tv_order_info_pay_time.isGone = true
                orderStateName = "交易关闭"
            }

            else -> {
                tv_order_status.setTextColor(gray3Color)
                ll_pay_input_info.isGone = true
                ll_bottom.isGone = true
                when (subOrderBean?.orderStatus) {
                    "4" -> orderStateName = "已删除"
                    "5" -> {
                        orderStateName = "已退款"
                        if (orderBean?.orderPayTime.isNullOrEmpty()) {
                            tv_order_info_pay_time.isGone = true
                        } else {
                            tv_order_info_pay_time.isVisible = true
                            tv_order_info_pay_time.text =
                                "支付时间: " + subOrderBean?.orderPayTime
                        }
                    }
                }
            }
        }
        // Paid (status "2") and refunded (status "5") sub-orders show the payment method and the
        // paid amount; every other status shows unpaid and the amount due.
        if ("2" == subOrderBean?.orderStatus || "5" == subOrderBean?.orderStatus) {
            tv_order_info_pay_type.text =
                "支付方式: " + subOrderBean?.paymentText
        } else {
            tv_order_info_pay_type.text = "支付方式: 未支付"
        }
        if (!subOrderBean?.orderPayTime.isNullOrEmpty()) {
            tv_order_info_pay_time.isVisible = true
            tv_order_info_pay_time.text =
                "支付时间: " + subOrderBean?.orderPayTime
        } else {
            tv_order_info_pay_time.isGone = true
        }
        if ("2" == subOrderBean?.orderStatus || "5" == subOrderBean?.orderStatus) {
            val ss = SpannableString(
                "支付金额: ¥" + subOrderBean?.payAmount
            )
            // The span starts at index 5, just after the label's colon, so only " ¥" and the
            // amount are coloured.
            ss.setSpan(
                ForegroundColorSpan(getResources().getColor(R.color.color_price)),
                5,
                ss.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_order_info_amount.text = ss
        } else {
            val ss = SpannableString(
                "应付金额: ¥" + subOrderBean?.amount
            )
            ss.setSpan(
                ForegroundColorSpan(getResources().getColor(R.color.color_price)),
                5,
                ss.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_order_info_amount.text = ss
        }
        // Label priority: a pending sub-order shows a copy action; an orderSource 10 order whose
        // group is not at groupStatus 1 shows the computed name; otherwise the server's
        // orderStatusText is used, and the computed name is the fallback.
        if ("1" == subOrderBean?.orderStatus) {//待支付状态，头部改成复制
            tv_order_status.text = "复制"
            tv_order_status.setOnClickListener(this)
        } else if (orderBean?.orderSource == 10 && orderBean?.activity?.group?.groupStatus != 1) {
            tv_order_status.text = orderStateName
        } else if (!subOrderBean?.orderStatusText.isNullOrEmpty()) {
            tv_order_status.text = subOrderBean?.orderStatusText
        } else {
            tv_order_status.text = orderStateName
        }
        tv_close_order.setOnClickListener(this)
        tv_confirm_pay.setOnClickListener(this)
        if (needPay) {
            ll_pay_input_info.isVisible = true
            // Time left is the close time minus the server clock. Above one second the countdown
            // starts. Otherwise a pending order that is not staged is closed at once, and the page
            // finishes after the close response.
            if (subOrderBean?.orderCloseTime != null && subOrderBean!!.orderCloseTime.isNotEmpty()) {
                val ms =
                    TimeUtil.date2TimeStamp(
                        subOrderBean!!.orderCloseTime,
                        "yyyy-MM-dd HH:mm:ss"
                    ) - AppUtil.getServerTime()
                if (ms > 1000) {
                    startTimer(ms)
                } else if ("1" == orderBean?.orderStatus && (orderBean == null || orderBean!!.isInstallment != 1)) {//待支付状态，并且不是分期
                    closeOrder(true)
                    ToastUtil.showToastShort("订单已过期")
                }
            }
        } else {
            ll_pay_input_info.isGone = true
        }
        //地址刷新
        if (!isProdContent && !orderBean?.receiveName.isNullOrEmpty()) {
            needAddress = true
            addressBean = RcvAddressBean()
            addressBean!!.name = orderBean!!.receiveName
            addressBean!!.tel = orderBean!!.receiveTelephone
            addressBean!!.addressAll = orderBean!!.receiveFullAddress
        } else {
            needAddress = false
        }
        // Skipped for staged orders, so hbfq stays at its previous values there.
        if (!prodList.isNullOrEmpty() && (orderBean == null || orderBean!!.isInstallment != 1)) {//有支持花呗
            for (prod in prodList!!) {
                if (prod.payAway == 1 && !prod.hbfq.isNullOrEmpty()) {
                    isHbfq = 1
                    isNotHbfqAll = false
                    break
                }
            }
            // With one product, its own payAway and hbfq list are used directly.
            if (prodList?.size == 1) {//只有一个商品则判断是否支持花呗分期
                isHbfq = prodList!![0].payAway
                hbfqArr = prodList!![0].hbfq
                if (isHbfq == 1) {
                    calculateHbfq()
                }
            } else {
                //先判断方式跟分期期限是否统一
                var mergeAll = true
                // The products can share one set of hbfq choices only if the first product has
                // payAway 1 and every product matches it on payAway, on hbfq list size and on the
                // per-index pay flag. If the first product lacks hbfq, mergeAll stays true and the
                // else branch turns hbfq off. The inner break leaves only the j loop, but mergeAll
                // is already false by then.
                if (prodList!![0].payAway == 1) {
                    for (i in prodList!!.indices) {
                        val prodSel = prodList!![i]
                        if (prodSel.payAway != prodList!![0].payAway) {
                            //判断方式不同
                            mergeAll = false
                            break
                        } else if (prodList!![0].hbfq!!.size != prodSel.hbfq?.size) {
                            //分期期数不同
                            mergeAll = false
                            break
                        } else {
                            for (j in prodList!![0].hbfq.indices) {
                                if (prodList!![0].hbfq[j].pay != prodSel.hbfq[j].pay) {
                                    mergeAll = false
                                    break
                                }
                            }
                        }
                    }
                }
                if (!mergeAll) {//方式或分期不统一
                    isHbfq = 1
                    hbfqNotMerge = true
                    hbfqArr = null
                } else if (prodList!![0].payAway == 1) {
                    isHbfq = 1
                    hbfqArr = prodList!![0].hbfq
                    calculateHbfq()
                } else {
                    isHbfq = 2
                    hbfqArr = null
                }
            }
        }
        if (isNotHbfqAll || hbfqNotMerge || isHbfq != 1) {
            tv_hbfq_desc.isVisible = false
        } else {
            tv_hbfq_desc.isVisible = true
        }
        if (enableCoupon) {
            rl_coupon.isVisible = true
        } else {
            rl_coupon.isGone = true
        }
        // Payment "7" on the sub-order, or a product templatePay of 1, forces scan-to-pay. The pay
        // type is then fixed to "7", hbfq is hidden, and the pay-type picker is ignored in
        // onClick.
        if ("7" == subOrderBean?.payment) {//已生成扫码支付
            templateID = 1
            scanPay = true
        } else if (!prodList.isNullOrEmpty()) {
            templateID = prodList!![0].templateID
            templatePay = prodList!![0].templatePay
        }
        if (templatePay == 1) {
            scanPay = true
        }
        if (scanPay) {//不支持分期
            tv_hbfq_desc.isGone = true
            data_pay = "7"
        }
        updatePayType()
        updatePriceView()
    }

    /**
     * Resets the amounts, copies the product list and coupon IDs from the order, then rebuilds the
     * product views. removeAllViews keeps a refresh from adding a second copy of each product.
     */
    private fun initProd() {
        payAmount = 0.0
        reduceSum = 0.0
        orderID = orderBean!!.orderID
        prodList = orderBean!!.product
        if (orderBean?.coupons != null && orderBean!!.coupons.isNotEmpty()) {
            couponSelected.clear()
            orderBean?.coupons?.forEach {
                couponSelected.add(it.couponsID)
            }
            updateCouponView()
        }
        // Coupons are only shown, never chosen, here: the row is visible only when the order
        // already carries coupons.
        enableCoupon = couponSelected.isNotEmpty()
        ll_product.removeAllViews()
        if (orderBean?.product != null) {
            for (bean in orderBean!!.product) {
                val pv = OrderProductView(this,
                    canClick = true
                )
                pv.setData(bean, orderBean)
                ll_product.addView(pv)
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // While no order is loaded, any click just retries the load.
        if (orderBean == null) {//重新加载
            refreshData()
            return
        }
        when (v?.id) {
            R.id.tv_address_right -> {//地址
                if (canEditAddress) {
                    AddressListActivity.start(
                        this@OrderGroupDetailActivity, true, addressBean?.ID
                    )
                }
            }

            R.id.rl_pay_type -> {
                // The pay-type dialog opens only when payment is still possible and scan-to-pay is
                // off; the chosen key goes back into data_pay.
                if (scanPay) return
                if (!needPay) return
                //选择支付方式
                PayTypeSelectDialog(this, data_pay, isHbfq, hbfqNotMerge, hbfqArr) {
                    data_pay = it
                    updatePayType()
                }.show()
            }

            R.id.tv_close_order -> {
                //关闭订单
                IDialog.getInstance().showChooseDialog(
                    this,
                    "温馨提示",
                    "确认关闭订单吗?",
                    true
                ) { which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Passing true makes the page finish once the close response arrives.
                        closeOrder(true)
                    }
                }
            }

            R.id.tv_logistics -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                OrderLogisticsActivity.start(this, orderBean!!.orderID)
            }

            R.id.tv_share -> {
                GroupOrderShareActivity.start(this, null, orderBean)
            }

            R.id.tv_appraise -> {

                // A single product goes straight to its appraisal page keyed by prodSpecsID; two
                // or more products open the product list to choose from.
                if (orderBean != null && orderBean?.product != null && orderBean!!.product.size == 1) {
                    val prodBean = orderBean!!.product[0]
                    val appraiseBean = AppraiseContentBean()
                    appraiseBean.targetID = prodBean.prodSpecsID
                    appraiseBean.targetType = 1
                    appraiseBean.prodSpecsID = prodBean.prodSpecsID
                    appraiseBean.targetName = prodBean.prodName
                    appraiseBean.orderID = orderBean?.orderID
                    AppraiseActivity.start(this, appraiseBean)
                } else {
                    AppraiseProdListActivity.start(this, orderBean!!)
                }
            }

            R.id.tv_confirm_pay -> {
                if (orderBean == null) {
                    //未加载下来订单信息，返回
                    finish()
                    return
                }
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                // Scan-to-pay hands the orders to PayQrCodeActivity through its static fields. The
                // sub-order is passed only for staged orders.
                if (scanPay) {
                    PayQrCodeActivity.orderBean = orderBean
                    if (orderBean?.isInstallment == 1) {
                        PayQrCodeActivity.subOrderBean = subOrderBean
                    } else {
                        PayQrCodeActivity.subOrderBean = null
                    }
                    PayQrCodeActivity.start(this)
                    return
                }
                // Repeated taps are ignored until an observer or the error handler clears the
                // flag.
                if (confirmPayIng) {
                    return
                }
                confirmPayIng = true
                reqPayInfo()
                showProgressDialog()
            }

            R.id.ll_content_container -> {
                KeyBoardUtil.hideKeyBoard(this)
            }

            // Copies the current sub-order's code, or the main order's code when there is no
            // sub-order.
            R.id.tv_order_status, R.id.tv_copy_order -> {
                AppUtil.copyText(
                    this,
                    (subOrderBean ?: orderBean)!!.orderCode,
                    "订单号"
                )
            }
        }
    }

    /**
     * Updates the pay-type row for data_pay; an unknown key leaves the row unchanged.
     */
    private fun updatePayType() {
        when (data_pay) {
            "wepay" -> {
                tv_pay_type.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_pay_wx,
                    0,
                    0,
                    0
                )
                tv_pay_type.text = "微信"
                tv_pay_desc.isGone = true
            }

            "alipay_hbfq_1", "alipay_hbfq_2", "alipay_hbfq_3" -> {
                tv_pay_type.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_pay_hbfq,
                    0,
                    0,
                    0
                )
                tv_pay_type.text = "花呗分期"
                // "alipay_hbfq_N" selects index N-1 of hbfqArr, so hbfqArr must be non-null and
                // hold at least N entries here.
                val hbfqBean = when (data_pay) {
                    "alipay_hbfq_1" -> hbfqArr!![0]
                    "alipay_hbfq_2" -> hbfqArr!![1]
                    "alipay_hbfq_3" -> hbfqArr!![2]
                    else -> null
                }
                tv_pay_desc.text =
                    "每期还款¥" + hbfqBean?.price + "，还" + hbfqBean?.num + "期"
                tv_pay_desc.isVisible = true
            }

            "7" -> {
                tv_pay_type.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_pay_qrcode,
                    0,
                    0,
                    0
                )
                tv_pay_type.text = "扫码支付"
                tv_pay_desc.isGone = true
            }

            "alipay" -> {
                tv_pay_type.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_alipay,
                    0,
                    0,
                    0
                )
                tv_pay_type.text = "支付宝"
                tv_pay_desc.isGone = true
            }
        }
    }

    /**
     * Shows payAmount with two decimals, the value initCurOrder parsed for the current sub-order.
     */
    private fun updatePriceView() {
        tv_pay_price.text = "¥" + StringUtil.formatTwoDecimal(
            payAmount
        )
    }

    /**
     * With no address the placeholder is shown; otherwise name, phone and full address are shown,
     * plus the default tag when isDefault is 1.
     */
    private fun updateAddressView() {
        if (addressBean == null) {
            tv_empty_address.isVisible = true
            tv_default_address.isGone = true
            tv_rcv_name.isGone = true
            tv_rcv_tel.isGone = true
            tv_address.isGone = true
        } else {
            tv_empty_address.isGone = true
            tv_rcv_name.isVisible = true
            tv_rcv_tel.isVisible = true
            tv_address.isVisible = true
            tv_rcv_name.text = addressBean?.name
            tv_rcv_tel.text = addressBean?.tel
            tv_address.text = addressBean?.addressAll
            if (addressBean?.isDefault == 1) {
                tv_default_address.isVisible = true
            } else {
                tv_default_address.isGone = true
            }
        }
    }

    private fun updateCouponView() {
        if (couponSelected.isNotEmpty()) {
            tv_coupon.text = "已使用" + couponSelected.size + "张优惠券"
        } else {
            tv_coupon.text = ""
        }
    }

    /**
     * 计算花呗手续费，并更新数据
     */
    private fun calculateHbfq() {
        if (hbfqNotMerge) {//商品方式不一致不需要计算
            return
        }
        if (hbfqArr != null) {
            for (hbfqBean in hbfqArr!!) {
                val priceDot = StringUtil.formatDot(
                    payAmount / hbfqBean.num,
                    2,
                    RoundingMode.FLOOR
                )
                hbfqBean.priceByInitial = priceDot.toDouble()
                if (hbfqBean.pay == 2) {//需要手续费
                    val priceFeeDot =
                        StringUtil.formatDot(
                            payAmount * hbfqBean.dRate / hbfqBean.num,
                            2,
                            RoundingMode.FLOOR
                        )
                    hbfqBean.priceByFee = priceFeeDot.toDouble()
                } else {
                    hbfqBean.priceByFee = 0.0
                }
                hbfqBean.price = StringUtil.formatTwoDecimal(hbfqBean.priceByInitial + hbfqBean.priceByFee)
            }
        }
    }

    /**
     * 请求支付信息
     */
    private fun reqPayInfo() {
        // Asks the view model for pay data for the current sub-order. The reply arrives through
        // the matching LiveData observer in bindEvent. Scan pay ("7") has no branch here because
        // onClick takes that path earlier.
        when (data_pay) {
            "wepay" -> orderViewModel.getWxPayInfo(subOrderID!!)
            "alipay" -> orderViewModel.getAlipayInfo(subOrderID!!)
            "alipay_hbfq_1", "alipay_hbfq_2", "alipay_hbfq_3" -> {
                var selHbfq: HbfqBean? = null
                when (data_pay) {
                    "alipay_hbfq_1" -> selHbfq = hbfqArr!![0]
                    "alipay_hbfq_2" -> selHbfq = hbfqArr!![1]
                    "alipay_hbfq_3" -> selHbfq = hbfqArr!![2]
                }

                if (selHbfq != null) {
                    orderViewModel.getHbfqPayInfo(
                        subOrderID!!,
                        selHbfq.num.toString(),
                        selHbfq.pay.toString()
                    )
                }
            }
        }
    }

    @Deprecated("syntax")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) return
        when (requestCode) {
            // Request code 3 returns the address chosen in AddressListActivity. The address is
            // stored locally and sent to the server. The view is redrawn when the
            // "update_order_recv_addr" event arrives.
            3 -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    addressBean = data?.getParcelableExtra("arg")
                    if (addressBean != null) {//更新订单地址
                        val reqLogisticBean = ReqOrderLogisticBean()
                        reqLogisticBean.orderID = orderID!!
                        val bean = LogisticAddressBean()
                        reqLogisticBean.logistic = bean
                        bean.receiveName = addressBean?.name
                        bean.receiveTelephone = addressBean?.tel
                        bean.receiveAddress = addressBean?.address
                        bean.receiveFullAddress = addressBean?.addressAll
                        bean.receiveProvinceID = addressBean?.receiveProvinceID
                        bean.receiveCityID = addressBean?.receiveCityID
                        bean.receiveDistrictID = addressBean?.receiveDistrictID
                        orderViewModel.updateOrderRecvAddress(reqLogisticBean)
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }

    /**
     * Handles pay results and address updates posted on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "pay_success" -> successPay()
            "order_pay_success" -> {
                finish()
            }
            "update_order_recv_addr" -> {
                val logBean = event.value as? ReqOrderLogisticBean
                // Redraws the address only for this order, but reloads the order for any address
                // update.
                if (logBean?.orderID == orderID) {
                    updateAddressView()
                }
                refreshData()
            }
            "alipay_result" -> {
                // The event value is cast unchecked to a string map. A result status of "9000" is
                // treated as success, and anything else shows the result memo.
                val aliPayResult = AliPayResult(event.value as Map<String, String>)
                val resultStatus = aliPayResult.getResultStatus()
                if (TextUtils.equals(resultStatus, "9000")) {
                    successPay()
                    EventBus.getDefault().post(EventEntity("ali_pay_success", null))
                } else {
                    dismissProgressDialog()
                    ToastUtil.showToastShort(aliPayResult.getMemo())
                    failedPay()
                }
            }
            "pay_fail" -> {
                ToastUtil.showToastShort("支付失败")
                failedPay()
            }
            "pay_cancel" -> {
                ToastUtil.showToastShort("支付取消")
                failedPay()
            }
        }
    }

    /**
     * 支付成功后续操作
     */
    private fun successPay(isExchange: Boolean = false) {
        if (isExchange) {
            ToastUtil.showToastShort("兑换成功")
        } else {
            ToastUtil.showToastShort("付款成功")
        }
        EventBus.getDefault().post(EventEntity("order_pay_success", orderID))
        if (templateID > 0) {
            PaySuccessActivity.orderBean = orderBean
            PaySuccessActivity.start(this)
            if (NetDataManager.userInfoBean?.authentication != null) {
                if (NetDataManager.userInfoBean == null || NetDataManager.userInfoBean?.authentication != 0) {
                    finish()
                    return
                }
            }
            if (NetDataManager.userInfoBean != null) {
                NetDataManager.userInfoBean!!.authentication = 1
            }
        } else {
            OrderPaySuccessActivity.orderBean = orderBean
            OrderPaySuccessActivity.start(this)
        }
        finish()
    }

    /**关闭当前订单
     * @param autoFinish 关闭完成后是否退出当前页面
     */
    fun closeOrder(autoFinish: Boolean) {
        // The observer is added before the request is sent, so the close response is seen and the
        // page finishes.
        if (autoFinish) {
            orderViewModel.closeOrderLiveData.observe(this) {
                if (autoFinish) {//关闭订单
                    finish()
                }
            }
        }
        orderViewModel.closeOrder(orderID!!, true)
    }

    private fun failedPay() {

    }

    /**
     * Counts down to the close time in one-second ticks and shows it as HH:MM:SS, with each part
     * coloured through HTML font tags. For example, 3,725,000 ms left gives hour 1, minute 2 and
     * second 5, shown as 01:02:05.
     */
    private fun startTimer(millisInFuture: Long) {
        timer?.cancel()
        tv_close_timer.isVisible = true
        val fontColor = getResources().getColor(R.color.color_price)
        timer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (timerDF == null) {
                    timerDF = DecimalFormat("00")
                }
                val hour: Long = millisUntilFinished / 1000 / 60 / 60
                val minute: Long = millisUntilFinished / 1000 / 60 % 60
                val second: Long = millisUntilFinished / 1000 % 60
                val timerHtml = TextUtils.concat(
                    "剩余付款时间: ",
                    "<font color='",
                    fontColor.toString(),
                    "'>",
                    timerDF!!.format(hour),
                    "</font>:",
                    "<font color='",
                    fontColor.toString(),
                    "'>",
                    timerDF!!.format(minute),
                    "</font>:",
                    "<font color='",
                    fontColor.toString(),
                    "'>",
                    timerDF!!.format(second),
                    "</font>"
                )
                tv_close_timer.text = HtmlCompat.fromHtml(timerHtml.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

            // On expiry the label changes. Only a pending order that is not staged is closed here;
            // staged sub-orders stay open.
            override fun onFinish() {
                tv_close_timer.text = "订单已过期"
                if ("1" == orderBean?.orderStatus && (orderBean == null || orderBean!!.isInstallment != 1)) {//待支付状态，并且不是分期
                    closeOrder(true)
                }
            }
        }
        timer?.start()
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        prodList = null
        orderBean = null
        // Stops the countdown so onFinish cannot close the order after the page is gone.
        cancelTimer()
    }

    override fun getLayoutResId() = R.layout.activity_order_group_detail

    companion object {
        /**
         * Time of the last accepted start() call, shared by every caller for as long as the
         * process lives.
         */
        var lastTime: Long = 0
        /**
         * Opens the page for an order and an optional sub-order. Nothing opens without a network
         * connection. A call less than 800 ms after the last accepted one is dropped; for example,
         * taps at 1000 and 1500 ms differ by 500, so the second is ignored. abs() also drops a
         * call when the clock has moved back by less than 800 ms.
         */
        fun start(context: Context, orderID: String, subOrderID: String?) {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                return
            }
            val time = System.currentTimeMillis()
            val deltaTime = time - lastTime
            if (abs(deltaTime) < 800) {
                LogUtil.writeDebug("误操作了")
                return
            }
            lastTime = time

            val intent = Intent(context, OrderGroupDetailActivity::class.java)
            intent.putExtra("arg", orderID)
            intent.putExtra("arg1", subOrderID)
            // A non-Activity context has no task to join, so the new task flag is needed to start
            // the activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
