/*
 * Shows one points order: it loads the order whose ID arrives in the "arg" extra, renders its
 * status, product, price, postage and shipping address, and lets the user pay, close the order,
 * change the address, open logistics or copy the order code. Control runs from initData to
 * refreshData, which asks OrderViewModel for the detail; the scoreOrderDetailLiveData observer
 * stores orderBean and calls initOrder, which calls initProd first. Pay requests go out through
 * reqPayInfo, and their outcomes return as EventBus events handled in onEvent. For unpaid orders a
 * CountDownTimer counts down to orderCloseTime and closes the order when it reaches zero.
 */
package com.dallalor.zenratia.ui.order.confirm

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.AliPayResult
import com.dallalor.zenratia.bean.LogisticAddressBean
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.bean.RcvAddressBean
import com.dallalor.zenratia.bean.ScoreOrderDetailBean
import com.dallalor.zenratia.entity.req.ReqOrderLogisticBean
import com.dallalor.zenratia.ui.address.AddressListActivity
import com.dallalor.zenratia.ui.order.OrderLogisticsActivity
import com.dallalor.zenratia.ui.order.OrderPaySuccessActivity
import com.dallalor.zenratia.ui.order.OrderProductView
import com.dallalor.zenratia.util.AlipayUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel

import java.text.DecimalFormat

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_score_order_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 积分订单详情
 */
class ScoreOrderDetailActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * Only one countdown runs at a time: startTimer cancels the previous one, and cancelTimer and
     * onDestroy clear it.
     */
    private var timer: CountDownTimer? = null
    /**
     * Created on the first tick and reused after that; the "00" pattern pads single digits, so 7
     * becomes "07".
     */
    private var timerDF: DecimalFormat? = null

    /**
     * Read from the intent extra, then overwritten by orderBean.orderID in initProd. Later
     * requests use it with !!.
     */
    var orderID: String? = null
    var orderBean: ScoreOrderDetailBean? = null// 订单详情
    /**
     * initProd sets this from the bean's payAmount when orderStatus is "2" and from amount
     * otherwise. updatePriceView then formats it.
     */
    var payAmount = 0.0// 实付金额
    var prodList: ArrayList<OrderProductBean>? = null// 商品列表

    /**
     * Recomputed on every initOrder. It is true for status "1", or for status "2" with
     * logisticStatus 1, and false otherwise.
     */
    var canEditAddress = false//是否可以编辑收货地址
    /**
     * Built from the order's receive fields in initProd, or replaced by the address picked in
     * onActivityResult.
     */
    var addressBean: RcvAddressBean? = null// 订单收货地址
    /**
     * Set by initProd when receiveName is non-empty. initOrder reads it afterwards.
     */
    var needAddress = false// 是否需要邮寄地址
    /**
     * Only "alipay" and "wepay" are handled by reqPayInfo and updatePayType.
     */
    var data_pay = "alipay" // 选择的支付方式

    /**
     * Set just before a pay-info request. It is cleared by each pay-info observer and by any error
     * whose type is not "getOrder", so repeated taps during a request are ignored.
     */
    var confirmPayIng = false

    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Created on first use and scoped to this activity, so every observer below shares one
     * instance.
     */
    private val orderViewModel: OrderViewModel by lazy {
        ViewModelProvider(this).get(OrderViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_score_order_detail
    }

    override fun initView() {
        super.initView()
        // refreshData writes loadState through this holder, so it has to exist before initData
        // runs.
        loadPageHolder = LoadPageHolder(fl_container)
    }

    override fun initData() {
        super.initData()
        orderID = intent.getStringExtra("arg")
        // A missing or empty ID ends the screen at once; every later request dereferences orderID
        // with !!.
        if (orderID.isNullOrEmpty()) {
            finish()
            return
        }

        // On pad layouts the gradient title background appears only in day mode, the header is
        // fixed at 60dp and the image background is hidden. Phone layouts show only the image
        // background.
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
        rl_pay_type.setOnClickListener(this)
        ll_content_container.setOnClickListener(this)
        tv_copy_order.setOnClickListener(this)
        // Any scroll hides the soft keyboard.
        scroll_view.setOnScrollChangeListener { _,_,_,_,_ ->
            KeyBoardUtil.hideKeyBoard(mThis)
        }

        // Only errors of type "getOrder" change the page's load state. Errors of any other type
        // are treated as ending a pending request, so they hide the progress dialog and reopen the
        // pay guard.
        orderViewModel.errorLiveData.observe(this) {
            if("getOrder" == it.type) {
                showEmptyOrError(loadPageHolder, it)
            } else {
                dismissProgressDialog()
                confirmPayIng = false
            }
        }

        // The pay info goes to the Alipay helper. The pay result comes back later as the
        // "alipay_result" event.
        orderViewModel.alipayInfoLiveData.observe(this) {
            AlipayUtil.alipay(mThis, it)
            dismissProgressDialog()
            confirmPayIng = false
        }

        // If WeChat pay cannot be sent, failedPay runs right away; otherwise the outcome is
        // handled by the pay_* keys in onEvent.
        orderViewModel.wxPayInfoLiveData.observe(this) {
            if (!WeChatUtil.sendWxPay(it)) {
                failedPay()
            }
            confirmPayIng = false
            dismissProgressDialog()
        }

        // This pay info also goes through the Alipay helper, so its result follows the same
        // "alipay_result" path.
        orderViewModel.hbfqInfoLiveData.observe(this) {
            AlipayUtil.alipay(mThis, it)
            confirmPayIng = false
            dismissProgressDialog()
        }

        orderViewModel.scoreOrderDetailLiveData.observe(this) {
            // A null detail or one with an empty orderID shows the empty state and keeps any
            // previous orderBean.
            if (it == null || it.orderID.isNullOrEmpty()) {
                // 获取失败
                loadPageHolder.loadState = LoadPageHolder.LoadState.EMPTY
            } else {
                // 获取成功
                loadPageHolder.loadState = LoadPageHolder.LoadState.SUCCESS
                orderBean = it

                initOrder()
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        // The loading state shows only on the first load, so a refresh after an address change
        // keeps the current content on screen.
        if (orderBean == null) {
            loadPageHolder.loadState = LoadPageHolder.LoadState.LOADING
        }
        // This relies on initData having already finished the activity when the ID was empty.
        orderViewModel.getIntegralOrderDetail(orderID!!)
    }

    /**
     * initProd must run first because it sets needAddress and addressBean, which this method
     * reads. For example, status "2" with logisticStatus 1 shows the edit link, while
     * logisticStatus 2 makes it INVISIBLE, which keeps its layout space.
     */
    fun initOrder() {
        initProd()
        canEditAddress = false
        // 有商品是需要邮寄的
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

        // Postage shows only when the text parses to more than 0.001, so "0.00" stays hidden and
        // "8" shows the row. A parse failure is swallowed and leaves the row as it was.
        val postageAmount = orderBean?.postageAmount
        if (!postageAmount.isNullOrEmpty()) {
            // 有运费
            try {
                val d = postageAmount.toDouble()
                if (d > 0.001) {
                    rl_postage.visibility = View.VISIBLE
                    tv_postage.text = "¥" + StringUtil.formatDot(orderBean!!.postageAmount, 2)
                }
            } catch (ex: Exception) {}
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Until a detail has loaded, any click retries the load instead of acting.
        if (orderBean == null) {
            refreshData()
            return
        }
        when (v?.id) {
            R.id.tv_address_right -> {
                if (canEditAddress) {
                    // The address picked here comes back in onActivityResult under request code 3.
                    AddressListActivity.start(mThis, true, addressBean?.ID)
                }
            }

            R.id.tv_close_order -> {
                val activity = this
                // Choosing YES calls closeOrder(true), which finishes the screen once the close
                // result is delivered.
                IDialog.getInstance().showChooseDialog(mThis, "温馨提示", "确认关闭订单吗?", true) {
                    if (it == IDialog.YES) {
                        activity.closeOrder(true)
                    }
                }
            }

            R.id.tv_confirm_pay -> {
                if (orderBean == null) {
                    finish()
                    return
                }
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                // The guard is cleared by the pay-info or error observers registered in bindEvent.
                if (confirmPayIng) return
                confirmPayIng = true
                reqPayInfo()
                showProgressDialog()
            }

            R.id.rl_pay_type -> {
                // The callback stores the chosen pay key and refreshes the pay-type row.
                PayTypeSelectDialog(mThis, data_pay, 2, false, null){
                    data_pay = it
                    updatePayType()
                }.show()
            }

            R.id.tv_logistics -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                OrderLogisticsActivity.start(mThis, orderBean!!.orderID, orderBean!!.prodSysType)
            }

            R.id.ll_content_container -> {
                KeyBoardUtil.hideKeyBoard(this)
            }

            // tv_order_status gets this listener only for status "1", when its label is the copy
            // text.
            R.id.tv_order_status, R.id.tv_copy_order -> {
                AppUtil.copyText(mThis, orderBean!!.code, "订单号")
            }

            else -> { }
        }
    }

    /**
     * Fills the product, price, status, timer and address state from orderBean. It also sets up
     * the visibility of the status-dependent views.
     */
    @SuppressLint("SetTextI18n")
    private fun initProd() {
        payAmount = 0.0
        orderID = orderBean!!.orderID

        if (orderBean?.orderStatus == "2") {
            // 已支付
            payAmount = orderBean!!.payAmount.toDouble()
        } else {
            payAmount = orderBean!!.amount.toDouble()
        }

        // Only the first order detail's product is shown. If orderDetails is empty or missing, the
        // exception is swallowed and the section stays empty.
        ll_product.removeAllViews()
        try {
            val prod = orderBean!!.orderDetails[0].productInfo
            val prodItem = OrderProductView(mThis, true)
            prodItem.setData(prod, null)
            ll_product.addView(prodItem)
        } catch (ex: Exception) {}

        val greenColor = resources.getColor(R.color.main_green)
        val yellowColor = resources.getColor(R.color.main_yellow)
        val grayColor9 = resources.getColor(R.color.gray9)
        val grayColor3 = resources.getColor(R.color.gray3)

        // 订单号
        tv_order_number.text = "订单号：" + orderBean!!.code
        tv_order_info_id.text = "订单编号: " + orderBean?.code
        tv_order_info_create_time.text = "创建时间: " + orderBean?.orderInputTime

        // Each branch configures its views and yields a fallback status label, which is used only
        // when the server gives no orderStatusText.
        var strStatus = when(orderBean?.orderStatus) {
            "1" -> { // 待支付
                ll_pay_input_info.visibility = View.VISIBLE
                tv_pay_price_label.text = "合计:"
                tv_order_status.setTextColor(yellowColor)
                tv_close_order.visibility = View.VISIBLE
                tv_confirm_pay.visibility = View.VISIBLE
                "待支付"
            }
            "2" -> { // 已支付
                ll_pay_input_info.visibility = View.GONE
                tv_pay_price_label.text = "实付:"
                // logisticStatus 1, 2 and 3 map to labels, and any other value falls back to the
                // completed label. The logistics button shows only for 2 and 3.
                val statusStr = when(orderBean?.logisticStatus) {
                    1 -> "待发货"
                    2 -> "运输中"
                    3 -> "已签收"
                    else -> "交易成功"
                }
                tv_order_status.setTextColor(greenColor)
                if (orderBean!!.logisticStatus == 2) {
                    tv_logistics.visibility = View.VISIBLE
                } else if (orderBean!!.logisticStatus == 3) {
                    tv_logistics.visibility = View.VISIBLE
                } else {
                    tv_logistics.visibility = View.GONE
                }
                tv_order_info_pay_type.text = "支付方式: " + orderBean?.paymentText
                if (!orderBean?.orderPayTime.isNullOrEmpty()) {
                    tv_order_info_pay_time.visibility = View.VISIBLE
                    tv_order_info_pay_time.text = "支付时间: " + orderBean?.orderPayTime
                } else {
                    tv_order_info_pay_time.visibility = View.GONE
                }
                statusStr
            }
            "3" -> { // 交易关闭
                ll_pay_input_info.visibility = View.GONE
                tv_order_status.setTextColor(grayColor9)
                ll_bottom.visibility = View.GONE
                tv_order_info_pay_time.visibility = View.GONE
                "交易关闭"
            }
            else -> {
                ll_pay_input_info.visibility = View.GONE
                // Status "4" and "5" have labels; any other status yields an empty string.
                val statusStr = when(orderBean?.orderStatus) {
                    "4" -> "已删除"
                    "5" -> "已退款"
                    else -> ""
                }
                tv_order_status.setTextColor(grayColor3)
                tv_order_info_pay_time.visibility = View.GONE
                if (!orderBean?.paymentText.isNullOrEmpty()) {
                    tv_order_info_pay_type.text = "支付方式: " + orderBean?.paymentText
                }
                statusStr
            }
        }

        // The label is chosen in this order: for status "1", the copy text and a click listener;
        // otherwise the server's orderStatusText; otherwise strStatus.
        if (orderBean?.orderStatus == "1") {
            tv_order_status.text = "复制"
            tv_order_status.setOnClickListener(this)
        } else if (!orderBean?.orderStatusText.isNullOrEmpty()) {
            tv_order_status.text = orderBean?.orderStatusText
        } else {
            tv_order_status.text = strStatus
        }

        tv_close_order.setOnClickListener(this)
        tv_confirm_pay.setOnClickListener(this)

        if (orderBean?.orderStatus == "1") {
            if (!orderBean?.orderCloseTime.isNullOrEmpty()) {
                // This is the close time minus server time. For example, a close time of 12:30:00
                // against a server time of 12:29:00 leaves 60000 ms, which starts the timer. A
                // second or less closes the order at once and finishes the screen after the close
                // result.
                val leftMillis = TimeUtil.date2TimeStamp(orderBean!!.orderCloseTime, "yyyy-MM-dd HH:mm:ss") - AppUtil.getServerTime()
                if (leftMillis > 1000) {
                    startTimer(leftMillis)
                } else {
                    closeOrder(true)
                    ToastUtil.showToastShort("订单已过期")
                }
            }
        }

        // The address is rebuilt from the order's receive fields on every load, so a server-side
        // address change replaces any local pick.
        if (!orderBean!!.receiveName.isNullOrEmpty()) {
            needAddress = true
            addressBean = RcvAddressBean()
            addressBean!!.name = orderBean!!.receiveName
            addressBean!!.tel = orderBean!!.receiveTelephone
            addressBean!!.addressAll = orderBean!!.receiveFullAddress
        } else {
            needAddress = false
        }

        // Both read state set above: data_pay, payAmount and orderBean.
        updatePayType()
        updatePriceView()
    }

    /**
     * 修改支付方式UI
     */
    private fun updatePayType() {
        if (data_pay == "alipay") {
            tv_pay_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_alipay, 0, 0, 0)
            tv_pay_type.text = "支付宝"

            tv_pay_desc.visibility = View.GONE
        } else if (data_pay == "wepay") {
            tv_pay_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pay_wx, 0, 0, 0)
            tv_pay_type.text = "微信"

            tv_pay_desc.visibility = View.GONE
        }
    }

    /**
     * Points orders with a cash part show "points + ¥cash", with the "+" tinted gray3. Points-only
     * orders show the points count alone. Other orders show ¥ with two decimals.
     */
    private fun updatePriceView() {
        // 积分商品: 积分或积分+现金
        if (null != orderBean && orderBean!!.prodSysType == 1 && payAmount > .0) {
            val strPrice = "${orderBean?.integralNum}积分+¥${StringUtil.formatDot(payAmount, 2)}"
            val spanText = SpannableString(strPrice)
            // The plus sign sits right after the integralNum text, so the span covers exactly one
            // character.
            val index = strPrice.indexOf("+")
            spanText.setSpan(ForegroundColorSpan(resources.getColor(R.color.gray3)), index, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tv_pay_price.text = spanText
        } else if (null != orderBean && orderBean!!.prodSysType == 1) {
            tv_pay_price.text = "${orderBean?.integralNum}积分"
        } else {
            tv_pay_price.text = "¥" + StringUtil.formatTwoDecimal(payAmount)
        }
    }

    /**
     * 更新地址UI
     */
    @SuppressLint("SetTextI18n")
    private fun updateAddressView() {
        // A null address shows only the empty placeholder and hides the name, phone, address and
        // default badge.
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
     * The result arrives through the matching pay-info LiveData observer registered in bindEvent.
     */
    private fun reqPayInfo() {
        if (data_pay == "alipay") {
            orderViewModel.getAlipayInfo(orderID!!, orderBean!!.prodSysType)
        } else if (data_pay == "wepay") {
            orderViewModel.getWxPayInfo(orderID!!, orderBean!!.prodSysType)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (Activity.RESULT_OK == resultCode) {
            // Request code 3 is the address pick from tv_address_right. When offline, the pick is
            // dropped and addressBean is left unchanged.
            if (requestCode == 3) {// 选择地址,订单收货地址
                if (NetworkUtil.isNetworkAvailable()) {
                    val address = data?.getParcelableExtra<RcvAddressBean>("arg")
                    // This is stored even when the extra is null. Only a non-null address is sent
                    // to the server.
                    addressBean = address
                    if (address != null) {
                        val info = ReqOrderLogisticBean()
                        info.orderID = orderID!!
                        val logistic = LogisticAddressBean()
                        info.logistic = logistic
                        logistic.receiveName = addressBean?.name
                        logistic.receiveTelephone = addressBean?.tel
                        logistic.receiveAddress = addressBean?.address
                        logistic.receiveFullAddress = addressBean?.addressAll
                        logistic.receiveProvinceID = addressBean?.receiveProvinceID
                        logistic.receiveCityID = addressBean?.receiveCityID
                        logistic.receiveDistrictID = addressBean?.receiveDistrictID
                        // The screen redraws when the "update_order_recv_addr" event arrives, not
                        // here.
                        orderViewModel.updateOrderRecvAddress(info, orderBean!!.prodSysType)
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }

    /**
     * This is delivered on the main thread, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when(event.key) {
            "pay_success" -> { successPay() }
            "alipay_result" -> {
                val value = event.value as Map<String, String>
                val result = AliPayResult(value)
                // Only the result status "9000" counts as success; any other status shows the memo
                // text and goes to failedPay.
                if (TextUtils.equals(result.resultStatus, "9000")) {
                    successPay()
                    EventBus.getDefault().post(EventEntity("ali_pay_success", null))
                } else {
                    dismissProgressDialog()
                    ToastUtil.showToastShort(result.memo)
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
            "order_pay_success" -> { finish() }
            "update_order_recv_addr" -> {
                // The address view is redrawn only when the event's orderID matches this order. A
                // reload runs in either case.
                val value = event.value as? ReqOrderLogisticBean
                if (value?.orderID == orderID) {
                    updateAddressView()
                }
                refreshData()
            }
        }
    }

    private fun failedPay() {}

    /**
     * Posts the pay-success events and hands a minimal OrderBean to OrderPaySuccessActivity
     * through its static field before starting it. That bean holds prodSysType 1, the orderID and
     * at most the first product. This screen then finishes.
     */
    private fun successPay(isExchange: Boolean = false) {
        if (isExchange) {
            ToastUtil.showToastShort("兑换成功")
        } else {
            ToastUtil.showToastShort("付款成功")
        }
        EventBus.getDefault().post(EventEntity("order_pay_success", orderID))
        EventBus.getDefault().post(EventEntity("integral_order_pay_success", orderID))
        val paidOrder = OrderBean()
        paidOrder.prodSysType = 1
        paidOrder.orderID = orderID!!
        paidOrder.product = arrayListOf()
        try {
            paidOrder.product.add(orderBean!!.orderDetails[0].productInfo)
        } catch (ex: Exception) {}
        OrderPaySuccessActivity.orderBean = paidOrder
        OrderPaySuccessActivity.start(mThis)
        finish()
    }

    /**
     * 关闭订单
     */
    fun closeOrder(autoFinish: Boolean) {
        if (autoFinish) {
            orderViewModel.closeOrderLiveData.observe(this) {
                if (autoFinish) {
                    finish()
                }
            }
        }
        orderViewModel.closeOrder(orderID!!, true, orderBean!!.prodSysType)
    }

    /**
     * Ticks every second until the close time. The text drops larger units when they are zero; for
     * example, 0 days, 0 hours, 5 minutes and 3 seconds renders as "5分03秒".
     */
    private fun startTimer(time: Long) {
        cancelTimer()
        tv_close_timer.visibility = View.VISIBLE
        val priceColor = resources.getColor(R.color.color_price)
        timer = object: CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (timerDF == null) {
                    timerDF = DecimalFormat("00")
                }
                val timeInfo = TimeUtil.getTimeInfo(millisUntilFinished)
                var str = ""
                if (timeInfo.day > 0) {
                    str = "" + timeInfo.day + "天" + timerDF!!.format(timeInfo.hour) + "小时" + timerDF!!.format(timeInfo.minutes) + "分" + timerDF!!.format(timeInfo.seconds) + "秒"
                } else if (timeInfo.hour > 0) {
                    str = "" + timeInfo.hour + "小时" + timerDF!!.format(timeInfo.minutes) + "分" + timerDF!!.format(timeInfo.seconds) + "秒"
                } else {
                    str = "" + timeInfo.minutes + "分" + timerDF!!.format(timeInfo.seconds) + "秒"
                }
                val sp = SpannableString("$str 后订单自动关闭")
                val colorSpan = ForegroundColorSpan(priceColor)
                // The price color spans from the start to just before "后订单", covering the time
                // text and the space after it.
                sp.setSpan(colorSpan, 0, sp.indexOf("后订单"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_close_timer.text = sp
            }

            // On reaching zero the order is closed without auto-finish, and the dialog's confirm
            // button ends the screen.
            override fun onFinish() {
                tv_close_timer.visibility = View.GONE
                closeOrder(false)
                val activity = this@ScoreOrderDetailActivity
                IDialog.getInstance().showMessageDialog(mThis, null, "订单已失效，请重新下单!", "确定", true) {
                    activity.finish()
                }
            }

        }
        timer!!.start()
    }

    private fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        prodList = null
        orderBean = null
        // Cancelling here stops onTick and onFinish from touching views or closing the order after
        // the screen is gone.
        cancelTimer()
    }

    companion object {
        /**
         * Shared by every start call in the process. It holds the time of the last accepted
         * launch.
         */
        private var lastTime: Long = 0
        fun start(context: Context, orderID: String?) {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                return
            }
            val t = System.currentTimeMillis()
            // Launches within 800 ms of the previous one are ignored; abs also rejects times that
            // jump backwards by less than that.
            if (abs(t - lastTime) < 800) return
            lastTime = t

            val intent = Intent(context, ScoreOrderDetailActivity::class.java)
            // An empty ID is not put in the intent, so the new screen finishes in initData.
            if (!orderID.isNullOrEmpty()) {
                intent.putExtra("arg", orderID)
            }
            if (context !is Activity) {
                // Android requires NEW_TASK when an activity is started from a non-Activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
