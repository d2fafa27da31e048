/*
 * Shows one order's details and drives its payment, all through one activity-scoped
 * OrderViewModel. The static start entry opens the screen with the order ID in the "arg" extra.
 * initData then asks the view model for the order, and the orderBeanLiveData observer expands each
 * product's installment options before initOrder and initProd fill the views. Tapping pay calls
 * reqPayInfo, whose answer arrives on one of the pay-info LiveData observers and goes to the
 * Alipay or WeChat helper; payment outcomes come back as EventBus events handled in onEvent. For
 * an unpaid order a countdown closes the order when its deadline passes, and onDestroy cancels
 * that countdown.
 */
package com.dallalor.zenratia.ui.order.confirm

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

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
import com.dallalor.core.view.LoadPageHolder.LoadState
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

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_order_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds the loaded order plus the payment choices derived from it. initProd rebuilds most of these
 * fields on each load, so they follow the latest orderBeanLiveData value rather than accumulating.
 */
class OrderDetailActivity : AppBaseActivity() {

    /**
     * Created on first access and scoped to this activity, so every observer registered in
     * bindEvent and every request sent from here share the same LiveData instances.
     */
    private val orderViewModel by lazy {
        ViewModelProvider(this).get(OrderViewModel::class.java)
    }

    /**
     * Assigned in initView. refreshData and the error observer use it, so initView has to run
     * before either of them.
     */
    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Stays null until the first non-empty order arrives, and onDestroy sets it back to null.
     * onClick treats null as a signal to reload instead of acting on a button.
     */
    var orderBean: OrderBean? = null

    var payAmount = 0.0//实际支付
    var reduceSum = 0.0//优惠减免总金额

    /**
     * Set by initProd when the order carries a receiver name. initOrder reads it afterwards to
     * decide whether the address card is shown at all.
     */
    var needAddress = false
    /**
     * True only for an unpaid order ("1") or for a paid order ("2") whose logisticStatus is 1. It
     * gates both the visibility of tv_address_right and its click.
     */
    var canEditAddress = false
    var addressBean: RcvAddressBean? = null

    var orderID: String? = null
    var prodList: ArrayList<OrderProductBean>? = null

    /**
     * Installment options applied to the whole order. The data_pay keys "alipay_hbfq_1" to
     * "alipay_hbfq_3" select indices 0 to 2 of this list.
     */
    var hbfqArr: ArrayList<HbfqBean>? = null
    /**
     * Becomes true when several products offer installment options that don't line up. hbfqArr is
     * then null and calculateHbfq returns without computing anything.
     */
    var hbfqNotMerge = false

    // 是否整单都不使用花呗分期。
    // 当有些支持花呗分期时，才会为false。
    var isNotHbfqAll = true

    /**
     * Derived in initProd as "the order has at least one coupon ID"; it decides whether rl_coupon
     * is visible.
     */
    var enableCoupon = true
    var couponSelected = ArrayList<String>()

    /**
     * 1 means installment payment is offered for the order. 2 is the value used when it isn't; for
     * a single product it is copied straight from that product's payAway.
     */
    var isHbfq = 2
    /**
     * One of "alipay", "wepay", "7" (scan-to-pay) or "alipay_hbfq_1".."alipay_hbfq_3".
     * updatePayType and reqPayInfo both switch on this value and ignore anything else.
     */
    var data_pay = "alipay"

    /**
     * Set by initProd from the order payment or the first product's templatePay. While it is true
     * the pay-type picker is disabled and the pay button opens the QR-code screen.
     */
    var scanPay = false

    var isProdContent = false

    /**
     * Countdown to the automatic close of an unpaid order. startTimer replaces it, and cancelTimer
     * clears it.
     */
    private var timer: CountDownTimer? = null

    /**
     * Built lazily on the first tick and reused afterwards, so every tick formats with the same
     * "00" pattern.
     */
    @JvmField
    var timerDF: DecimalFormat? = null

    companion object {
        /**
         * Lives in the companion, so the debounce in start applies across every caller in the
         * process, not per instance.
         */
        private var lastTime = 0L

        /**
         * Drops the request when there is no network or when it comes within 800 ms of the
         * previous accepted call; otherwise it launches the screen.
         */
        fun start(context: Context, orderID: String?) {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                return
            }

            // 排除快速重复调用
            val time = System.currentTimeMillis()
            // abs lets a clock that moved backwards count as a repeat too. A tap 500 ms after the
            // last accepted one gives 500 < 800 and is ignored, while one 900 ms later opens the
            // screen and becomes the new lastTime.
            if (abs(time - lastTime) < 800L) {
                return
            }
            lastTime = time
            val intent = Intent(context, OrderDetailActivity::class.java)
            // A null or empty ID is left out of the intent, and initData then finishes the screen
            // immediately.
            if (orderID != null && orderID.isNotEmpty()) {
                intent.putExtra("arg", orderID)
            }
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise Android throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_order_detail
    }

    override fun initView() {
        super.initView()
        loadPageHolder = LoadPageHolder(fl_container, arrayOf())
    }

    /**
     * Reads the order ID, picks the header layout for pad or phone, and then requests the order.
     * Without an ID there is nothing to load, so the screen closes.
     */
    override fun initData() {
        super.initData()
        orderID = intent.getStringExtra("arg")
        if (orderID.isNullOrEmpty()) {
            finish()
            return
        }
        // On pad layouts the weighted top background is replaced by a fixed 60dp header. The blue
        // gradient is applied only outside night mode.
        if (AppUtil.isFitPadUI()) {
            if (!ThemeHelper.isNightMode()) {
                titlebar.setBackgroundResource(R.drawable.blue_gradient_common_top_bg)
                av_top_bg.visibility = View.VISIBLE
            }
            wrl_top_bg.setWeightEnable(false)
            wrl_top_bg.layoutParams.height = resources.getDimensionPixelSize(R.dimen.d_60dp)
            iv_top_bg.visibility = View.GONE
        } else {
            iv_top_bg.visibility = View.VISIBLE
            av_top_bg.visibility = View.GONE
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
        scroll_view.setOnScrollChangeListener { _, _, _, _, _ ->
            KeyBoardUtil.hideKeyBoard(mThis)
        }

        // Failures of the initial order load switch the page to its empty or error state. Any
        // other failure only ends the pending pay request, so confirmPayIng is reset and the next
        // tap can try again.
        orderViewModel.errorLiveData.observe(this) {
            if ("getOrder" == it.type) {
                showEmptyOrError(loadPageHolder, it)
            } else {
                dismissProgressDialog()
                confirmPayIng = false
            }
        }
        // Each pay-info observer hands the payload to the matching SDK helper and clears
        // confirmPayIng. The final result arrives later as an EventBus event.
        orderViewModel.alipayInfoLiveData.observe(this) {
            AlipayUtil.alipay(mThis, it)
            dismissProgressDialog()
            confirmPayIng = false
        }
        orderViewModel.wxPayInfoLiveData.observe(this) {
            // sendWxPay returning false means the WeChat request could not even be sent, so the
            // failure path runs straight away.
            if (!WeChatUtil.sendWxPay(it)) {
                failedPay()
            }
            confirmPayIng = false
            dismissProgressDialog()
        }
        orderViewModel.hbfqInfoLiveData.observe(this) {
            AlipayUtil.alipay(mThis, it)
            confirmPayIng = false
            dismissProgressDialog()
        }
        // Entry point of every order load: it validates the result, may redirect, prepares
        // installment data and then calls initOrder.
        orderViewModel.orderBeanLiveData.observe(this) { orderBean ->
            if (orderBean?.orderID.isNullOrEmpty()) {
                loadPageHolder.setLoadState(LoadState.EMPTY)
                return@observe
            }
            // Installment (split) orders are shown by OrderGroupDetailActivity instead, so this
            // screen forwards the ID and closes itself.
            if (orderBean.isInstallment == 1
                && !orderBean.byStagesData.isNullOrEmpty()
            ) {
                LogUtil.writeDebug("重定向到分期定单")
                OrderGroupDetailActivity.start(mThis, orderBean.orderID, null)
                finish()
                return@observe
            }
            loadPageHolder.setLoadState(LoadState.SUCCESS)

            this.orderBean = orderBean

            // Rebuilds each product's hbfq list from payAwayInfo in the fixed order 3, 6, 12
            // periods. That order is what data_pay indices 0 to 2 rely on later.
            orderBean.product?.let { prodList ->
                for (prodBean in prodList) {
                    if (prodBean.payAwayInfo != null) {
                        prodBean.hbfq = arrayListOf()
                        if (prodBean.payAwayInfo.threePay != null) {
                            prodBean.payAwayInfo.threePay.num = 3
                            // The rate arrives as a percent string. For example "4.5%" becomes 4.5
                            // and then 0.045, which calculateHbfq multiplies by the amount.
                            prodBean.payAwayInfo.threePay.dRate = prodBean.payAwayInfo.threePay.rate.replace("%", "").toDouble() * 0.01
                            prodBean.hbfq!!.add(prodBean.payAwayInfo.threePay)
                        }
                        if (prodBean.payAwayInfo.sixPay != null) {
                            prodBean.payAwayInfo.sixPay.num = 6
                            prodBean.payAwayInfo.sixPay.dRate = prodBean.payAwayInfo.sixPay.rate.replace("%", "").toDouble() * 0.01
                            prodBean.hbfq!!.add(prodBean.payAwayInfo.sixPay)
                        }
                        if (prodBean.payAwayInfo.yearPay != null) {
                            prodBean.payAwayInfo.yearPay.num = 12
                            prodBean.payAwayInfo.yearPay.dRate = prodBean.payAwayInfo.yearPay.rate.replace("%", "").toDouble() * 0.01
                            prodBean.hbfq!!.add(prodBean.payAwayInfo.yearPay)
                        }
                        // payAway is raised to 1 only when at least one period option exists. A
                        // product whose payAwayInfo has all three entries null keeps the payAway
                        // value it came with.
                        if (prodBean.hbfq!!.isNotEmpty()) prodBean.payAway = 1
                    }
                }
            }
            initOrder()
        }
    }

    /**
     * Shows the loading state only on the first load, so a reload after an event keeps the current
     * content visible until new data arrives.
     */
    override fun refreshData() {
        super.refreshData()
        if (orderBean == null) {
            loadPageHolder.setLoadState(LoadState.LOADING)
        }
        // Safe to force-unwrap here only because initData finishes the screen when the ID is null
        // or empty.
        orderViewModel.getOrder(orderID!!)
    }

    /**
     * initProd runs first because it sets needAddress and addressBean, which the address block
     * below depends on.
     */
    fun initOrder() {
        initProd()
        canEditAddress = false

        if (needAddress) {
            cl_address.visibility = View.VISIBLE
            if (orderBean?.orderStatus == "1") {
                canEditAddress = true
            } else if (orderBean?.orderStatus == "2") {
                if (orderBean!!.logisticStatus == 1) {
                    canEditAddress = true
                }
            }
            if (canEditAddress) {
                tv_address_right.visibility = View.VISIBLE
            } else {
                tv_address_right.visibility = View.INVISIBLE
            }
            updateAddressView()
        } else {
            cl_address.visibility = View.GONE
        }

        // 邮费
        if (orderBean?.postageAmount?.isNotEmpty() == true) {
            try {
                if (orderBean!!.postageAmount.toDouble() > 0.001) {
                    rl_postage.visibility = View.VISIBLE
                    tv_postage.text = "¥" + StringUtil.formatDot(orderBean!!.postageAmount, 2)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Every click is ignored until an order is loaded; instead it triggers a reload.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if (orderBean == null) {
            refreshData()
            return
        }
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.tv_appraise -> {
                // With exactly one product the appraisal screen opens directly for that product;
                // with more products the user picks one from a list first.
                if (orderBean?.product?.size == 1) {
                    val prodBean = orderBean!!.product[0]
                    val contentBean = AppraiseContentBean()
                    contentBean.targetID = prodBean.prodSpecsID
                    contentBean.targetType = 1
                    contentBean.prodSpecsID = prodBean.prodSpecsID
                    contentBean.targetName = prodBean.prodName
                    contentBean.orderID = orderBean?.orderID
                    AppraiseActivity.start(mThis, contentBean)
                    return
                }
                AppraiseProdListActivity.start(mThis, orderBean!!)
            }
            com.zenratia.A6072114656807.R.id.tv_share -> {
                GroupOrderShareActivity.start(mThis, null, orderBean)
            }
            com.zenratia.A6072114656807.R.id.tv_address_right -> {
                if (canEditAddress) {
                    AddressListActivity.start(mThis, true, addressBean?.ID)
                }
            }
            com.zenratia.A6072114656807.R.id.tv_logistics -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                OrderLogisticsActivity.start(mThis, orderBean!!.orderID)
            }
            com.zenratia.A6072114656807.R.id.rl_pay_type -> {
                // Scan-to-pay orders have a fixed method, so the pay-type dialog is not offered. A
                // choice made in the dialog updates data_pay, and updatePayType redraws the row.
                if (scanPay) return
                PayTypeSelectDialog(
                    mThis,
                    data_pay,
                    isHbfq, hbfqNotMerge, hbfqArr
                ) { payType ->
                    data_pay = payType
                    updatePayType()
                }.show()
            }
            com.zenratia.A6072114656807.R.id.tv_confirm_pay -> {
                if (orderBean == null) {
                    finish()
                    return
                }
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                // Scan-to-pay hands the order to PayQrCodeActivity through its static fields and
                // skips the request guard below.
                if (scanPay) {
                    PayQrCodeActivity.orderBean = orderBean
                    PayQrCodeActivity.subOrderBean = null
                    PayQrCodeActivity.start(mThis)
                    return
                }
                // The flag blocks a second request while one is in flight. Every pay-info and
                // error observer resets it.
                if (confirmPayIng) return
                confirmPayIng = true

                reqPayInfo()
                showProgressDialog()
            }
            com.zenratia.A6072114656807.R.id.ll_content_container -> {
                KeyBoardUtil.hideKeyBoard(this)
            }
            com.zenratia.A6072114656807.R.id.tv_close_order -> {
                IDialog.getInstance().showChooseDialog(
                    mThis, "温馨提示", "确认关闭订单吗?",
                    true
                ) {
                    if (it == DialogInterface.BUTTON_POSITIVE) {
                        closeOrder(true)
                    }
                }
            }
            // While the order is unpaid, tv_order_status shows "复制" and is clickable, so it copies
            // the order code just like tv_copy_order does.
            com.zenratia.A6072114656807.R.id.tv_order_status, com.zenratia.A6072114656807.R.id.tv_copy_order -> {
                AppUtil.copyText(mThis, orderBean!!.orderCode, "订单号")
            }
        }
    }

    /**
     * Recomputes amounts, coupons, product rows, status labels, the close countdown, address
     * source, installment merging and the pay method from orderBean, then redraws the pay type and
     * the price.
     */
    private fun initProd() {
        payAmount = 0.0
        reduceSum = 0.0

        orderID = orderBean!!.orderID
        prodList = orderBean!!.product

        // Selected coupons are taken from the server order and are not picked on this screen.
        if (orderBean?.coupons?.isNotEmpty() == true) {
            couponSelected.clear()
            orderBean?.coupons?.let {
                for (couponBean in it) {
                    couponSelected.add(couponBean.couponsID)
                }
            }
            updateCouponView()
        }
        enableCoupon = couponSelected.isNotEmpty()

        // A paid order ("2") shows what was actually paid; every other status shows the order
        // amount.
        payAmount = if (orderBean?.orderStatus == "2") {
            orderBean!!.payAmount.toDouble()
        } else {
            orderBean!!.amount.toDouble()
        }

        // Product rows are cleared before they are re-added, so a reload doesn't duplicate them.
        ll_product.removeAllViews()
        orderBean?.product?.forEach { prodBean ->
            val prodView = OrderProductView(mThis, true)
            prodView.setData(prodBean, orderBean)
            ll_product.addView(prodView)
        }

        val mainGreenColor = resources.getColor(R.color.main_green)
        val mainYellowColor = resources.getColor(R.color.main_yellow)
        val gray9Color = resources.getColor(R.color.gray9)
        val gray3Color = resources.getColor(R.color.gray3)
        var status = ""

        tv_order_number.text = "订单号：${orderBean!!.orderCode}"
        tv_order_info_id.text = "订单编号: ${orderBean?.orderCode}"
        tv_order_info_create_time.text = "创建时间: ${orderBean?.orderInputTime}"

        // orderStatus "1" is unpaid, "2" is paid, "3" is closed, "4" is deleted and "5" is
        // refunded. Any other value falls through with an empty status label.
        when (orderBean?.orderStatus) {
            "1" -> { // 待付款
                ll_pay_input_info.visibility = View.VISIBLE
                tv_pay_price_label.text = "合计:"
                status = "待支付"
                tv_order_status.setTextColor(mainYellowColor)

                tv_close_order.visibility = View.VISIBLE
                tv_confirm_pay.visibility = View.VISIBLE
            }
            "2" -> { // 已支付

                ll_pay_input_info.visibility = View.GONE
                tv_pay_price_label.setText("实付:")

                // For paid orders, logisticStatus 1 to 3 decides the label. Otherwise a group-buy
                // order (orderSource 10) reads as finished only when groupStatus is 1.
                status = when (orderBean?.logisticStatus) {
                    1 -> {
                        "待发货"
                    }
                    2 -> {
                        "运输中"
                    }
                    3 -> {
                        "已签收"
                    }
                    else -> {
                        if (orderBean?.orderSource == 10) {
                            if (orderBean?.activity?.group?.groupStatus == 1) {
                                "交易成功"
                            } else {
                                "待成团"
                            }
                        } else {
                            "交易成功"
                        }
                    }
                }
                tv_order_status.setTextColor(mainGreenColor)

                // Sharing is offered only for group-buy orders whose group is not yet complete.
                if (orderBean?.orderSource == 10 && orderBean?.activity?.group != null) {
                    if (orderBean?.activity?.group?.groupStatus == 1) {
                        tv_share.visibility = View.GONE
                    } else {
                        tv_share.visibility = View.VISIBLE
                    }
                } else {
                    tv_share.visibility = View.GONE
                }

                if (orderBean!!.logisticStatus == 2 || orderBean!!.logisticStatus == 3) {
                    tv_logistics.visibility = View.VISIBLE
                } else {
                    tv_logistics.visibility = View.GONE
                }

                val orderSource = orderBean?.orderSource
                // Draws one avatar slot per group member that is needed, with the joined members
                // first.
                if (orderBean != null && orderSource == 10) {
                    ll_group_head.visibility = View.VISIBLE
                    ll_price.visibility = View.VISIBLE
                    val headSize = resources.getDimensionPixelSize(R.dimen.d_20dp)
                    val layoutParams = LinearLayout.LayoutParams(headSize, headSize)
                    // A negative left margin of half the head size overlaps each avatar with the
                    // previous one. With headSize = 40 px, each head starts 20 px inside the one
                    // before it.
                    layoutParams.leftMargin = -headSize / 2
                    val urlList = arrayListOf<String>()
                    orderBean?.activity?.group?.member?.let {
                        for (groupMemberBean in it) {
                            urlList.add(groupMemberBean.headImg)
                        }
                    }
                    if (urlList.isNotEmpty()) {
                        ll_group_head.removeAllViews()
                        // Slots follow memberNumber, not the joined count. With memberNumber 5 and
                        // 2 avatars, slots 0 and 1 show heads and slots 2 to 4 show the
                        // question-mark placeholder.
                        val headCount = orderBean!!.activity.memberNumber
                        for (i in 0 until headCount) {
                            val headView = RoundedImageView(mThis)
                            if (i < urlList.size) {
                                ImgLoader.displayHead(mThis, urlList[i], headView)
                            } else {
                                ImgLoader.display(mThis, R.drawable.head_wenhao, headView)
                            }
                            headView.isOval = true

                            if (i == 0) {
                                // 第一个位置没有负间距
                                val firstParams = LinearLayout.LayoutParams(headSize, headSize)
                                ll_group_head.addView(headView, firstParams)
                            } else {
                                ll_group_head.addView(headView, layoutParams)
                            }
                            // Earlier heads get a higher Z (slot 0 gets 100, slot 4 gets 96), so
                            // each head is drawn over the negative-margin overlap of the one after
                            // it.
                            headView.translationZ = (100 - i).toFloat()
                        }
                    }
                } else {
                    ll_group_head.visibility = View.GONE
                }

                tv_order_info_pay_type.text = "支付方式: ${orderBean?.paymentText}"
                val hasPayTime = orderBean?.orderPayTime?.isNotEmpty() == true
                if (hasPayTime) {
                    tv_order_info_pay_time.visibility = View.VISIBLE
                    tv_order_info_pay_time.text = "支付时间: ${orderBean?.orderPayTime}"
                } else {
                    tv_order_info_pay_time.visibility = View.GONE
                }

                if (orderBean?.product?.isNotEmpty() == true) {
                    tv_appraise.visibility = View.VISIBLE
                }
            }
            "3" -> { // 已关闭订单
                status = "交易关闭"
                ll_pay_input_info.visibility = View.GONE
                tv_order_status.setTextColor(gray9Color)
                ll_bottom.visibility = View.GONE
                tv_order_info_pay_time.visibility = View.GONE
            }
            else -> {
                ll_pay_input_info.visibility = View.GONE
                status = when (orderBean?.orderStatus) {
                    "4" -> "已删除"
                    "5" -> "已退款"
                    else -> ""
                }
                tv_order_status.setTextColor(gray3Color)

                tv_order_info_pay_time.visibility = View.GONE
                if (orderBean?.paymentText?.isNotEmpty() == true) {
                    tv_order_info_pay_type.text = "支付方式: ${orderBean?.paymentText}"
                }
            }
        }

        if (orderBean?.orderStatus == "1") {
            tv_order_status.text = "复制"
            tv_order_status.setOnClickListener(this)
        } else {
            // For a group-buy order whose group is not complete, the locally built status wins.
            // Otherwise the server's orderStatusText is used whenever it is non-empty.
            val text =
                if (orderBean?.orderSource == 10
                    && orderBean?.activity?.group?.groupStatus != 1
                ) {
                    status
                } else {
                    if (orderBean?.orderStatusText?.isNotEmpty() == true) {
                        orderBean?.orderStatusText
                    } else {
                        status
                    }
                }
            tv_order_status.text = text
        }
        tv_close_order.setOnClickListener(this)
        tv_confirm_pay.setOnClickListener(this)
        // Only unpaid orders with a close time get a countdown. Restarting it on each load
        // replaces the previous timer.
        if (orderBean?.orderStatus == "1") {
            // 倒计时关闭
            if (orderBean?.orderCloseTime?.isNotEmpty() == true) {
                val endTime = TimeUtil.date2TimeStamp(
                    orderBean!!.orderCloseTime,
                    "yyyy-MM-dd HH:mm:ss"
                )
                // Both values are milliseconds. With 800 ms left the order is closed at once
                // instead of starting a timer shorter than one tick.
                val time = endTime - AppUtil.getServerTime()
                if (time > 1000) {
                    startTimer(time)
                } else {
                    closeOrder(true)
                    ToastUtil.showToastShort("订单已过期")
                }
            }
        }

        // A receiver name on the order is what turns the address card on; the card is then filled
        // from the order's own receiver fields.
        if (!isProdContent) {// 有地址时，默认使用地址信息
            if (orderBean!!.receiveName?.isNotEmpty() == true) {
                needAddress = true
                addressBean = RcvAddressBean()
                addressBean!!.name = orderBean!!.receiveName
                addressBean!!.tel = orderBean!!.receiveTelephone
                addressBean!!.addressAll = orderBean!!.receiveFullAddress
            } else {
                needAddress = false
            }
        } else {
            needAddress = false
        }

        // The first loop marks the order as having any installment product. The branches below
        // then decide whether one shared option list can be used.
        if (!prodList.isNullOrEmpty()) {
            // 初始化数据相关
            for (prodBean in prodList!!) {
                if (prodBean.payAway == 1 && !prodBean.hbfq.isNullOrEmpty()) {
                    isHbfq = 1
                    isNotHbfqAll = false
                    break
                }
            }
            // A single product uses its own options directly.
            if (prodList!!.size == 1) {
                this.isHbfq = prodList!![0].payAway
                this.hbfqArr = prodList!![0].hbfq
                if (this.isHbfq == 1) {
                    calculateHbfq()
                }
            } else {
                val prodBeanData = prodList!![0]
                var isOne = true
                // 多个商品时，分期方式全部一致才可合并计算
                if (prodBeanData.payAway == 1) {
                    for (prodBean in prodList!!) {
                        if (prodBean.payAway != prodBeanData.payAway) {
                            isOne = false
                            break
                        }
                        // Compares each position of the first product's hbfq against the same
                        // position in every other product. A missing entry counts as a mismatch.
                        for (i in prodBeanData.hbfq!!.indices) {
                            // Products with pay values [1, 2] and [1, 2] match. [1, 2] against [1]
                            // fails at index 1, because getOrNull returns null and null differs
                            // from 2.
                            if (prodBeanData.hbfq!![i].pay != prodBean.hbfq?.getOrNull(i)?.pay) {
                                isOne = false
                                break
                            }
                        }
                    }
                }
                // Mismatched options still mark the order as installment-capable but give it no
                // shared list, so no per-period amount is shown.
                if (!isOne) {
                    hbfqNotMerge = true
                    isHbfq = 1
                    hbfqArr = null
                } else {
                    if (prodBeanData.payAway == 1) {//支持花呗分期，处理差异算法
                        isHbfq = 1
                        hbfqArr = prodBeanData.hbfq
                        calculateHbfq()
                    } else {
                        isHbfq = 2
                        hbfqArr = null
                    }
                }
            }
        }

        // The installment hint appears only when some product supports it, the options merged into
        // one list, and isHbfq is 1.
        if (isNotHbfqAll || hbfqNotMerge || isHbfq != 1) {
            tv_hbfq_desc.visibility = View.GONE
        } else {
            tv_hbfq_desc.visibility = View.VISIBLE
        }

        if (enableCoupon) {
            rl_coupon.visibility = View.VISIBLE
        } else {
            rl_coupon.visibility = View.GONE
        }

        // Payment "7" forces scan-to-pay and sets templateID to 1. Otherwise the template values
        // come from the first product.
        if (orderBean?.payment == "7") {
            templateID = 1
            scanPay = true
        } else if (prodList != null && prodList!!.isNotEmpty()) {
            templateID = prodList!![0].templateID
            templatePay = prodList!![0].templatePay
        }
        if (templatePay == 1) {
            scanPay = true
        }
        // Scan-to-pay overrides any earlier choice of pay method and hides the installment hint.
        if (scanPay) {
            tv_hbfq_desc.visibility = View.GONE
            data_pay = "7"
        }

        updatePayType()
        updatePriceView()
    }

    /**
     * Sets the icon and label for data_pay. For installment keys it also shows the per-period
     * amount that calculateHbfq stored in the chosen option.
     */
    private fun updatePayType() {
        when (data_pay) {
            "alipay_hbfq_1", "alipay_hbfq_2", "alipay_hbfq_3" -> {
                tv_pay_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pay_hbfq, 0, 0, 0)
                tv_pay_type.text = "花呗分期"
                // The key's last digit picks the option index: "alipay_hbfq_2" reads hbfqArr[1],
                // the second entry in the 3/6/12 order that remains.
                val hbfqBean = when (data_pay) {
                    "alipay_hbfq_1" -> {
                        hbfqArr!![0]
                    }
                    "alipay_hbfq_2" -> {
                        hbfqArr!![1]
                    }
                    "alipay_hbfq_3" -> {
                        hbfqArr!![2]
                    }
                    else -> {
                        null
                    }
                }
                tv_pay_desc.text = "每期还款¥${hbfqBean?.price}，还${hbfqBean?.num}期"
                tv_pay_desc.visibility = View.VISIBLE
            }
            "wepay" -> {
                tv_pay_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pay_wx, 0, 0, 0)
                tv_pay_type.text = "微信"
                tv_pay_desc.visibility = View.GONE
            }
            "7" -> {
                tv_pay_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pay_qrcode, 0, 0, 0)
                tv_pay_type.text = "扫码支付"
                tv_pay_desc.visibility = View.GONE
            }
            "alipay" -> {
                tv_pay_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_alipay, 0, 0, 0)
                tv_pay_type.text = "支付宝"
                tv_pay_desc.visibility = View.GONE
            }
        }
    }

    private fun updatePriceView() {
        tv_pay_price.text = "¥${StringUtil.formatTwoDecimal(payAmount)}"
    }

    /**
     * Request guard shared by onClick and every pay observer.
     */
    var confirmPayIng = false
    /**
     * A value above 0 sends a successful payment to PaySuccessActivity instead of
     * OrderPaySuccessActivity.
     */
    var templateID = 0
    var templatePay = 0
    /**
     * Fills in each option's per-period principal, fee and total from payAmount. It must run after
     * payAmount is set, which initProd does before calling it.
     */
    private fun calculateHbfq() {
        if (hbfqNotMerge) {
            return
        }
        hbfqArr?.let {
            for (hbfqBean in hbfqArr!!) {
                // The principal is truncated, not rounded. For 100.00 over 3 periods, 33.333…
                // becomes 33.33.
                val initialPrice = StringUtil.formatDot(
                    payAmount / hbfqBean.num,
                    2,
                    RoundingMode.FLOOR
                )
                hbfqBean.priceByInitial = initialPrice.toDouble()
                // Only options with pay 2 carry a fee for each period. With a rate of 0.045,
                // 100.00 × 0.045 / 3 = 1.50, so the per-period total is 34.83.
                if (hbfqBean.pay == 2) {
                    val feePrice = StringUtil.formatDot(
                        payAmount * hbfqBean.dRate / hbfqBean.num,
                        2,
                        RoundingMode.FLOOR
                    )
                    hbfqBean.priceByFee = feePrice.toDouble()
                } else {
                    hbfqBean.priceByFee = 0.0
                }
                hbfqBean.price = StringUtil.formatTwoDecimal(hbfqBean.priceByInitial + hbfqBean.priceByFee)
            }
        }
    }

    /**
     * A null addressBean shows the empty-address prompt. Otherwise it shows name, phone and full
     * address, with the default badge only when isDefault is 1.
     */
    private fun updateAddressView() {
        if (addressBean == null) {
            tv_empty_address.visibility = View.VISIBLE
            tv_default_address.visibility = View.GONE
            tv_rcv_name.visibility = View.GONE
            tv_rcv_tel.visibility = View.GONE
            tv_address.visibility = View.GONE
        } else {
            tv_empty_address.visibility = View.GONE
            tv_rcv_name.visibility = View.VISIBLE
            tv_rcv_tel.visibility = View.VISIBLE
            tv_address.visibility = View.VISIBLE

            tv_rcv_name.text = addressBean?.name
            tv_rcv_tel.text = addressBean?.tel
            tv_address.text = addressBean?.addressAll
            if (addressBean?.isDefault == 1) {
                tv_default_address.visibility = View.VISIBLE
            } else {
                tv_default_address.visibility = View.GONE
            }
        }
    }

    /**
     * The coupon row shows only a count of the coupons applied.
     */
    private fun updateCouponView() {
        if (couponSelected.isNotEmpty()) {
            tv_coupon.text = "已使用${couponSelected.size}张优惠券"
        } else {
            tv_coupon.text = ""
        }
    }

    /**
     * Sends the request that matches data_pay. The scan-to-pay key "7" is never handled here,
     * because onClick returns before reaching this point when scanPay is set.
     */
    private fun reqPayInfo() {
        when (data_pay) {
            "wepay" -> {
                orderViewModel.getWxPayInfo(orderID!!)
            }
            "alipay_hbfq_1", "alipay_hbfq_2", "alipay_hbfq_3" -> {
                val hbfqBean = when (data_pay) {
                    "alipay_hbfq_1" -> {
                        hbfqArr!![0]
                    }
                    "alipay_hbfq_2" -> {
                        hbfqArr!![1]
                    }
                    "alipay_hbfq_3" -> {
                        hbfqArr!![2]
                    }
                    else -> {
                        null
                    }
                } ?: return
                // The period count and the pay value are sent as strings, for example "6" and "2".
                orderViewModel.getHbfqPayInfo(orderID!!, hbfqBean.num.toString(), hbfqBean.pay.toString())
            }
            "alipay" -> {
                orderViewModel.getAlipayInfo(orderID!!)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 3 is handled; the chosen address comes back as a
        // parcelable in the "arg" extra.
        if (Activity.RESULT_OK == resultCode && requestCode == 3) {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                return
            }
            addressBean = data?.getParcelableExtra("arg")
            // Copies the selected address into a logistic update for this order. The screen
            // redraws when the "update_order_recv_addr" event arrives.
            addressBean?.let {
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
                return
            }
        }
    }

    /**
     * Delivered on the main thread, so every branch may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "pay_success" -> {
                successPay()
            }
            "alipay_result" -> {
                // The event value is expected to be a string map. A resultStatus of "9000" takes
                // the success path, and anything else shows the memo returned with the result.
                val payResult = AliPayResult(event.value as Map<String, String>)
                val resultStatus = payResult.resultStatus
                if (TextUtils.equals(resultStatus, "9000")) {
                    successPay()
                    EventBus.getDefault().post(EventEntity("ali_pay_success", null))
                } else {
                    dismissProgressDialog()
                    ToastUtil.showToastShort(payResult.getMemo())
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
            "update_order_recv_addr" -> {
                val arg = event.value as? ReqOrderLogisticBean
                if (arg?.orderID == orderID) {
                    updateAddressView()
                }
                refreshData()
            }
            "order_pay_success" -> {
                finish()
            }
        }
    }

    /**
     * Announces the purchase over EventBus and opens the success screen picked by templateID. The
     * screen finishes on every path.
     */
    private fun successPay(isExchange: Boolean = false) {
        if (isExchange) {
            ToastUtil.showToastShort("兑换成功")
        } else {
            ToastUtil.showToastShort("付款成功")
        }
        // Group-buy orders don't send prod_buy_success. For other orders it carries the first
        // product's spec ID, or null when there are no products.
        if (orderBean?.orderSource != 10) {
            EventBus.getDefault().post(
                EventEntity(
                    "prod_buy_success",
                    prodList?.get(0)?.prodSpecsID
                )
            )
        }
        EventBus.getDefault().post(EventEntity("order_pay_success", orderID))

        if (templateID > 0) {
            PaySuccessActivity.orderBean = orderBean
            PaySuccessActivity.start(mThis)
            // The first template-based payment marks the cached user as authenticated, falling
            // through to finish. If already authenticated, it finishes and returns straight away.
            if (NetDataManager.userInfoBean?.authentication == null
                || NetDataManager.userInfoBean?.authentication == 0) {
                NetDataManager.userInfoBean?.authentication = 1
            } else {
                finish()
                return
            }
        } else {
            OrderPaySuccessActivity.orderBean = orderBean
            OrderPaySuccessActivity.start(mThis)
        }
        finish()
    }

    private fun failedPay() {
    }

    /**
     * With autoFinish set, the screen closes once closeOrderLiveData emits. Each call with true
     * adds another observer to that LiveData.
     */
    fun closeOrder(autoFinish: Boolean) {
        if (autoFinish) {
            orderViewModel.closeOrderLiveData.observe(this) {
                if (autoFinish) {
                    finish()
                }
            }
        }
        orderViewModel.closeOrder(orderID!!, true)
    }

    /**
     * Counts down time milliseconds in one-second ticks, writing minutes and seconds into
     * tv_close_timer, and closes the order when it reaches zero.
     */
    private fun startTimer(time: Long) {
        // A running timer is cancelled first, so a reload doesn't leave two countdowns ticking.
        timer?.cancel()
        tv_close_timer.visibility = View.VISIBLE
        val color = resources.getColor(R.color.color_price)
        timer = object : CountDownTimer(time, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (timerDF == null) {
                    timerDF = DecimalFormat("00")
                }
                val seconds = millisUntilFinished / 1000
                tv_close_timer.setTextColor(color)
                // For 125000 ms left, seconds is 125, which prints as "02:05". Past 99 minutes the
                // minute part simply grows beyond two digits.
                tv_close_timer.text = timerDF!!.format(seconds / 60) + ":" + timerDF!!.format(seconds % 60)
            }

            override fun onFinish() {
                closeOrder(true)
            }
        }
        timer!!.start()
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Cancelling the timer here keeps onFinish from calling closeOrder after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        prodList = null
        orderBean = null
        cancelTimer()
    }
}
