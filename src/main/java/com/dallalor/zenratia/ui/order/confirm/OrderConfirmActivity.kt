/*
 * Runs the checkout screen: it takes the products handed over through the companion's static
 * fields, builds one product row per item, works out coupons, postage, instalment plans and the
 * amount due, then creates the order and starts payment. initData calls initProd first, so the
 * flags it sets (needAddress, enableCoupon, isWriteNum, prodSysType) are ready before requestData
 * fetches the address and coupon list. Every price change goes through updateCouponView →
 * confirmCoupon → updatePriceView, which writes payAmount, reduceSum and prodAmount. Submitting
 * creates the order once, and its LiveData result decides between QR payment, instant success and
 * a payment request. Payment outcomes come back through EventBus and end in successPay or
 * failedPay.
 */
package com.dallalor.zenratia.ui.order.confirm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.WheelItemDialog
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.StatusTitleBar
import com.dallalor.core.view.WeightRelativeLayout
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.AliPayResult
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.bean.HbfqBean
import com.dallalor.zenratia.bean.LogisticAddressBean
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.bean.RcvAddressBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.ConfirmOrderCouponEntity
import com.dallalor.zenratia.entity.ProdActivityInfo
import com.dallalor.zenratia.entity.ProdDetailInfo
import com.dallalor.zenratia.entity.req.ReqCreateIntegralOrderBean
import com.dallalor.zenratia.entity.req.ReqCreateOrderBean
import com.dallalor.zenratia.entity.req.ReqOrderLogisticBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.ui.address.AddressListActivity
import com.dallalor.zenratia.ui.address.EditAddressActivity
import com.dallalor.zenratia.ui.me.BindMobileActivity
import com.dallalor.zenratia.ui.order.OrderListActivity
import com.dallalor.zenratia.ui.order.OrderPaySuccessActivity
import com.dallalor.zenratia.ui.order.PayQrCodeActivity
import com.dallalor.zenratia.ui.order.PaySuccessActivity
import com.dallalor.zenratia.ui.school.SchoolListActivity
import com.dallalor.zenratia.util.AlipayUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.CouponViewModel
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.dallalor.zenratia.viewmodel.RcvAddressViewModel
import com.dallalor.zenratia.widget.ArcView

import java.math.RoundingMode
import java.util.ArrayList

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The screen's mutable fields carry the state shared between the view-model observers, the click
 * handlers and the price recalculation, so any method that changes one of them must finish with
 * the matching update*View call.
 */
class OrderConfirmActivity : AppBaseActivity() {

    /**
     * Each of the three view models is created lazily on first use and scoped to this activity, so
     * the observers registered in bindEvent and the requests sent from requestData and submit use
     * the same instance.
     */
    private val orderViewModel: OrderViewModel by lazy {
        ViewModelProvider(this).get(OrderViewModel::class.java)
    }
    private val addressViewModel: RcvAddressViewModel by lazy {
        ViewModelProvider(this).get(RcvAddressViewModel::class.java)
    }
    private val couponViewModel: CouponViewModel by lazy {
        ViewModelProvider(this).get(CouponViewModel::class.java)
    }

    /**
     * Read from the intent extra "arg" and kept at -1 when it is absent. A value of 1 makes
     * initProd build the product list from prodDetail, and for plain orders submit sends it as
     * orderSource.
     */
    var orderFrom = -1

    /**
     * Null means no delivery address has been chosen yet. checkSubmit blocks submission in that
     * case when needAddress is true.
     */
    var addressBean: RcvAddressBean? = null
    var needAddress = false //是否需要收货地址
    /**
     * Set in initProd when several products have different instalment plans. calculateHbfq then
     * skips the per-instalment amounts.
     */
    var hbfqNotMerge = false //花呗分期不合并支付
    /**
     * Stays true unless at least one product allows instalments (payAway 1 with a non-empty hbfq
     * list). It is one of the conditions that hide tv_hbfq_desc.
     */
    var isNotHbfqAll = true
    /**
     * Cleared in initProd if any product forbids coupons (isUsedCoupons == 2), is content-based,
     * or has prodSysType 1. When false, requestData skips the coupon request and the order-coupon
     * row stays hidden.
     */
    var enableCoupon = true
    /**
     * The order-level coupon currently applied, or null for none. confirmCoupon drops it again
     * when the product amount falls below its threshold.
     */
    var couponOrder: CouponBean? = null
    var isHbfq = 2 //支付方式：1-花呗分期，2-支付宝或微信
    /**
     * True from the moment submit sends the create request until the createOrder or error observer
     * resets it. It blocks a second submission in the meantime.
     */
    var orderSubmitStatus = false
    /**
     * Set by reqPayInfo and cleared by the payment-info observers or by errorLiveData, so that
     * only one payment-info request is in flight at a time.
     */
    var confirmPayIng = false

    /**
     * The total before any order coupon, as worked out by confirmCoupon. selectOrderCoupon checks
     * order-coupon thresholds against it.
     */
    var prodAmount = 0.0 //产品总金额
    var payAmount = 0.0 //需要支付金额
    var postageFee = 0.0 //邮费
    var payIntegral = 0 //总积分
    /**
     * The total discount shown as "减免". It is built from each product's realPrice minus
     * subtotalPrice, plus whatever the order coupon takes off.
     */
    var reduceSum = 0.0
    var orginalTotalPrice = 0.0
    var data_pay = "alipay" //支付方式：支付宝-alipay，微信-wepay，花呗分期-alipay_hbfq_1/2/3，扫码支付-7，积分-10
    /**
     * Instalment plans of the current payment. The values alipay_hbfq_1/2/3 in data_pay index
     * entries 0, 1 and 2 of this list.
     */
    var hbfqArr: ArrayList<HbfqBean>? = null
    /**
     * Filled from the createOrder response. Once it is non-null, submit only asks for payment info
     * again and does not create a second order.
     */
    var orderID: String? = null
    var teamID: String? = null

    var coupons: ConfirmOrderCouponEntity? = null //优惠券
    var isRequireSchool = false //是否需要选择学校
    var school: String? = null //所选学校
    var schoolId: String? = null
    var schoolArea: String? = null //所选学校地区
    var schollAreaID: String? = null
    /**
     * Postage request, built once with every product's basic ID. updateAddressView then only swaps
     * its logistic part each time the address changes.
     */
    var reqPostagebean: ReqOrderLogisticBean? = null
    /**
     * A value of 1 means the buyer types the quantity: the quantity row is shown, product coupons
     * are dropped and confirmCoupon prices from the typed number.
     */
    var isWriteNum:Int? = 0 //是否手动修改数量
    /**
     * Parsed from et_quantity by confirmCoupon. It becomes 0 when the box is empty, and submit and
     * the price view treat 0 as "no quantity yet".
     */
    var quantity = 0 //购买数量
    var templateID = 0
    /**
     * Copied from the first product. A value of 1 switches the whole order to QR-code payment
     * through scanPay.
     */
    var templatePay = 0
    var scanPay = false
    var prodList: ArrayList<OrderProductBean>? = null //产品
    /**
     * True only when the first product is flagged as content and carries prodContent. It turns off
     * coupons and address, and submit sends its content ID to the content order endpoint.
     */
    var isProdContent = false
    /**
     * Built when the order is created and passed to the QR, order-success or pay-success screen
     * through their static orderBean fields.
     */
    var mOrderBean: OrderBean? = null
    /**
     * Taken from the products in initProd, where the last one wins. A value of 1 means a points
     * order: it is priced as points plus cash, paid with payment 10 and created through
     * createIntegralOrder.
     */
    var prodSysType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    /**
     * Leaves at once when the caller provided neither prodDetail nor sProdList, because without
     * them nothing on the screen can be built.
     */
    override fun initData() {
        super.initData()
        if (prodDetail == null && sProdList == null) {
            finish()
            return
        }

        prodList = sProdList
        // Only the first product decides whether the whole order is a content order.
        if (prodList != null && prodList!!.isNotEmpty()) {
            val orderProductBean = prodList!![0]
            if (orderProductBean.isProdContent && orderProductBean.prodContent != null) {
                isProdContent = true
            }
        }

        // The pad layout swaps the image header for a gradient title bar and arc, except in night
        // mode, and pins the header height to 60dp. The phone layout shows the image and hides the
        // arc.
        if(AppUtil.isFitPadUI()) {
            if (!ThemeHelper.isNightMode) {
                findViewById<StatusTitleBar>(R.id.titlebar).setBackgroundResource(R.drawable.blue_gradient_common_top_bg)
                findViewById<ArcView>(R.id.av_top_bg).visibility = View.VISIBLE
            }
            findViewById<WeightRelativeLayout>(R.id.wrl_top_bg).setWeightEnable(false)
            findViewById<WeightRelativeLayout>(R.id.wrl_top_bg).layoutParams.height = resources.getDimensionPixelSize(R.dimen.d_60dp)
            findViewById<ImageView>(R.id.iv_top_bg).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_top_bg).visibility = View.VISIBLE
            findViewById<ArcView>(R.id.av_top_bg).visibility = View.GONE
        }

        // The user's enrolled school is used as the default school choice. This assumes a
        // logged-in user, since the user info is force-unwrapped.
        val userInfo = NetDataManager.userInfoBean!!
        school = userInfo.schoolName
        schoolId = userInfo.enrollSchoolID
        findViewById<TextView>(R.id.tv_school).text = school

        orderFrom = intent.getIntExtra("arg", -1)
        // initProd resets payAmount to 0 and adds up the product subtotals, so after this line the
        // value from totalAmount only lasts until the next call.
        payAmount = if (totalAmount != null) totalAmount!!.toDouble() else 0.0
        // initProd has to run before requestData, because it sets needAddress and enableCoupon,
        // which decide whether the address and coupon requests are sent at all.
        initProd()
        requestData()

        if (needAddress) {
            findViewById<View>(R.id.cl_address).visibility = View.VISIBLE
            updateAddressView()
        } else {
            findViewById<View>(R.id.cl_address).visibility = View.GONE
        }

        // With manual quantity, the price is worked out at once from the quantity box instead of
        // waiting for the coupon response.
        if(isWriteNum == 1 ){
            updateCouponView()
        }

    }

    /**
     * Registers the click targets, the quantity watcher and all view-model observers. Data
     * requested in initData arrives later through these observers.
     */
    override fun bindEvent() {
        super.bindEvent()
        findViewById<View>(R.id.cl_address).setOnClickListener(this)
        findViewById<View>(R.id.tv_submit).setOnClickListener(this)
        findViewById<View>(R.id.rl_pay_type).setOnClickListener(this)
        findViewById<View>(R.id.rl_coupon).setOnClickListener(this)
        findViewById<View>(R.id.ll_content_container).setOnClickListener(this)
        findViewById<View>(R.id.rl_school).setOnClickListener(this)
        findViewById<View>(R.id.rl_area).setOnClickListener(this)
        findViewById<View>(R.id.iv_check).setOnClickListener(this)
        findViewById<View>(R.id.tv_agreement).setOnClickListener(this)
        findViewById<View>(R.id.view_minus).setOnClickListener(this)
        findViewById<View>(R.id.view_plus).setOnClickListener(this)

        findViewById<EditText>(R.id.et_quantity).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each edit of the quantity, whether typed or made by changeQuantity, reruns the full
            // coupon and price calculation.
            override fun afterTextChanged(s: Editable?) {
                updateCouponView()
            }
        })
        // Any scroll hides the soft keyboard, so the quantity box does not stay in edit mode while
        // the user reads the page.
        findViewById<ScrollView>(R.id.scroll_view).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            KeyBoardUtil.hideKeyBoard(mThis)
        }

        addressViewModel.defaultAddressLiveData.observe(this) {
            addressBean = it
            updateAddressView()
        }

        // Error events carry the name of the failed request in type. Each branch undoes only the
        // state of that request, and confirmPayIng is reset for every type.
        orderViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
            if ("createOrder" == it.type) {
                orderSubmitStatus = false
                // A create failure with code "202" whose message says the item was already bought
                // closes the screen. Any other create failure only allows another submit.
                if (it.code != null && it.msg != null && "202" == it.code) {
                    val msg = it.msg
                    if (msg.contains("已经购买")) {
                        finish()
                    }
                }
            } else if ("createIntegralOrder" == it.type) {
                orderSubmitStatus = false
            } else if ("getProdCoupons" == it.type) {
                updateCouponView()
            } else if ("getAlipayInfo" == it.type || "getHbfqPayInfo" == it.type || "getWxPayInfo" == it.type) {
                // If fetching Alipay, instalment or WeChat payment info fails, the created order
                // is treated as unpaid: failedPay opens the order list and closes this screen.
                failedPay()
            }
            confirmPayIng = false
        }

        // Handles a newly created order. It notifies listeners with "order_submit", stores orderID
        // so a retry only pays, and builds mOrderBean for the next screen using the server time as
        // the order time.
        orderViewModel.createOrderLiveData.observe(this) {
            orderSubmitStatus = false
            EventBus.getDefault().post(EventEntity("order_submit", it.orderID))
            orderID = it.orderID
            mOrderBean = OrderBean()
            mOrderBean!!.orderID = orderID
            mOrderBean!!.orderCode = it.code
            mOrderBean!!.amount = it.amount
            mOrderBean!!.orderInputTime = TimeUtil.getyMdHmsFormatStr(AppUtil.getServerTime())
            mOrderBean!!.product = prodList
            if ("1" == it.orderStatus) {
                // orderStatus "1" means payment is still due. QR orders open the order list and
                // then the QR page; an amount below 0.001 counts as already paid
                // (successPay(true)); any other amount starts a payment request. Status "2" means
                // it is already paid, and any other status goes to the order list.
                if (scanPay) {
                    //扫码支付
                    OrderListActivity.start(mThis, false)
                    PayQrCodeActivity.orderBean = mOrderBean
                    PayQrCodeActivity.subOrderBean = null
                    PayQrCodeActivity.start(mThis)
                    finish()
                } else if (payAmount + postageFee < 0.001) {
                    //支付金额为0
                    successPay(true)
                } else {
                    reqPayInfo()
                }
            } else if ("2" == it.orderStatus) {
                //成功支付
                successPay()
            } else {
                OrderListActivity.start(mThis, prodSysType == 1)
                finish()
            }
        }

        // Both Alipay and instalment payment info go to the Alipay SDK helper. The result comes
        // back later as an "alipay_result" event handled in onEvent.
        orderViewModel.alipayInfoLiveData.observe(this) {
            AlipayUtil.alipay(mThis, it)
            confirmPayIng = false
        }

        // If the WeChat request cannot be sent, the order is handled as a failed payment straight
        // away. Otherwise the outcome arrives as a pay event.
        orderViewModel.wxPayInfoLiveData.observe(this) {
            if (!WeChatUtil.sendWxPay(it)) {
                failedPay()
            }
            dismissProgressDialog()
            confirmPayIng = false
        }

        orderViewModel.hbfqInfoLiveData.observe(this) {
            AlipayUtil.alipay(mThis, it)
            confirmPayIng = false
        }
        // Postage replies change the screen only when they differ from the current fee by more
        // than 1e-8. This avoids repeated redraws and instalment recalculation for the same
        // address.
        orderViewModel.postageLiveData.observe(this, {
            try {
                val  newpostageFee = it.postage.toDouble()
                //数据有异动就重新赋值并且进行相关刷新
                if (abs(newpostageFee - postageFee) > 1e-8){
                    // A positive fee shows the postage row formatted to two decimals, for example
                    // 8 becomes "¥8.00". A fee of 0.001 or less hides the row.
                    postageFee = newpostageFee
                    if(postageFee > 0.001) {
                        findViewById<RelativeLayout>(R.id.rl_postage).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_postage).text = "¥" + StringUtil.formatDot(postageFee, 2)
                        // For points orders a postage fee switches payment to Alipay, because
                        // there is now cash to pay on top of the points.
                        if (prodSysType == 1) {
                           data_pay =  "alipay"
                            updatePayType()
                        }
                    }else{
                        findViewById<RelativeLayout>(R.id.rl_postage).visibility = View.GONE
                    }
                    // Instalment amounts depend on payAmount + postageFee, so they are recomputed
                    // before the price view is redrawn.
                    if(isHbfq == 1){
                        calculateHbfq()
                    }
                    updatePriceView()
                }
            }catch (e:Exception){

            }
        })
        // Stores the coupon reply. With manual quantity the product coupons are dropped, and in
        // every other case the best coupons are chosen automatically before the view is refreshed.
        couponViewModel.orderCouponLiveData.observe(this) {
            coupons = it
            if(isWriteNum != null && isWriteNum == 1 ){
                coupons?.product = null
            }else{
                autoSelectBestCoupon()
            }
            updateCouponView()
            // The order-coupon row is shown only if coupons are allowed and at least one order
            // coupon exists.
            if (enableCoupon && coupons != null && coupons!!.order != null && coupons!!.order.isNotEmpty()) {
                findViewById<RelativeLayout>(R.id.rl_coupon).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.rl_coupon).visibility = View.GONE
            }
        }
    }

    /**
     * Picks coupons for a single-product order without asking the user. It chooses the product
     * coupon with the largest saving, then the order coupon with the largest saving that is still
     * allowed after that product coupon.
     */
    fun autoSelectBestCoupon() {
        // Orders with several products keep whatever the user picks. This covers the empty list
        // and a list of two or more.
        if (prodList == null || prodList!!.isEmpty() || prodList!!.size != 1) {
            LogUtil.writeDebug("多个产品或者没券不作处理")
            return
        }

        // Returns only when there is neither an order coupon nor a product coupon. Having either
        // kind is enough to continue.
        if ((coupons == null) || (coupons!!.order == null || coupons!!.order.isEmpty())) {
            if ((coupons == null) || (coupons!!.product == null || coupons!!.product.isEmpty())) {
                LogUtil.writeDebug("多个产品或者没券不作处理")
                return
            }
        }

        val prodBean = prodList!![0]
        var prodSpecsID = prodBean.prodSpecsID
        // realPrice is the base for percentage savings, while the list price below is used for the
        // product-coupon thresholds.
        var price: Double = prodBean.realPrice.toDouble()
        val orderProductBeanPrice: Double = prodBean.price.toDouble()
        //扣除产品券后的价格，用于判断订单券门槛
        var meetCheckPrice = price

        var productCouponUsing: CouponBean? = null

        // Product coupons are keyed by prodSpecsID, so only the coupons of this product's spec are
        // considered.
        val productCouponList: ArrayList<CouponBean>? = coupons?.product?.get(prodSpecsID)
        if (productCouponList != null && productCouponList.isNotEmpty()) {

            // The list is stored on the product so that its row and the selection dialog in
            // initProd can use it.
            prodBean.couponList = productCouponList

            //取出满减门槛有异议的券列表，目前只处理满减
            val invalidCouponList = ArrayList<String>();
            for (bean in productCouponList) {
                // Only full-reduction coupons (useCondition 1) have a threshold. A coupon whose
                // meetPrice is above the list price is marked unusable, and one whose meetPrice
                // cannot be parsed is left usable.
                if (bean.useCondition == 1) {
                    try {
                        if (orderProductBeanPrice < bean.meetPrice.toDouble()) {
                            invalidCouponList.add(bean.usingID)
                        }
                    } catch (e: java.lang.Exception) {

                    }
                }
            }

            // A single product coupon is taken if it meets its threshold. In that case
            // meetCheckPrice stays at the full realPrice.
            if (productCouponList.size == 1) {
                val productCoupon = productCouponList[0]
                if (!invalidCouponList.contains(productCoupon.usingID)) {
                    productCouponUsing = productCoupon
                }
            } else {
                //多张券选取一张最优惠的券
                var maxReduce = 0.0

                for (bean in productCouponList) {

                    //判断规则
                    // 不在无法使用的券ID列表中
                    var reducePrice: Double = 0.0

                    if (!invalidCouponList.contains(bean.usingID)) {

                        // discountsUnit 1 takes off a fixed amount. Unit 2 is a rate out of 10:
                        // with realPrice 100 and discountsPrice 8.5 the saving is (1 − 0.85) × 100
                        // = 15.
                        if (bean.discountsUnit == 1) {
                            reducePrice = bean.discountsPrice.toDouble()
                        } else if (bean.discountsUnit == 2) {
                            reducePrice = (1 - bean.discountsPrice.toDouble() / 10) * price
                        }

                        // A strict comparison means that among equal savings the first coupon
                        // wins, and a coupon that saves 0 is never chosen. meetCheckPrice becomes
                        // the price after this coupon, for the order-coupon thresholds below.
                        if (reducePrice > maxReduce) {
                            maxReduce = reducePrice
                            meetCheckPrice = price - reducePrice
                            productCouponUsing = bean
                        }

                    } else {
                        //不可用，跳过
                        LogUtil.writeDebug("此券不可用:" + bean.name)
                    }
                }
            }

            // The chosen coupon is applied through the single product row kept in mProdView.
            if (productCouponUsing != null) {
                mProdView?.setCoupon(productCouponUsing)
            }
            LogUtil.writeDebug("自动选择最佳产品券" + prodBean.couponBean?.name)
        }

        //订单券选择
        val orderCoupons: ArrayList<CouponBean>? = coupons?.order
        if (orderCoupons != null && orderCoupons.isNotEmpty()) {
            // Checks whether the product now carries a coupon. Order coupons with doubleUse 2 are
            // then excluded, because they cannot be stacked with a product coupon.
            val isProdCoupon = prodBean.couponBean != null
            var maxReduce = 0.0
            var orderCouponUsing: CouponBean?  = null

            for (orderCoupon in orderCoupons) {
                var availableCoupon = true
                if (isProdCoupon && orderCoupon.doubleUse == 2) {
                    availableCoupon = false
                }
                //门槛
                if (availableCoupon && orderCoupon.useCondition == 1) {
                    //满多少元可用
                    try {
                        // The order-coupon threshold is checked against the price after the
                        // product coupon. For example, realPrice 100 minus a 15 saving gives 85,
                        // so an order coupon needing 90 is skipped.
                        if (meetCheckPrice < orderCoupon.meetPrice.toDouble()) {
                            availableCoupon = false
                        }
                    } catch (e: Exception) {

                    }
                }
                if (availableCoupon) {
                    //满足条件
                    var reducePrice: Double = 0.0
                    // Savings are worked out as for product coupons. A percentage coupon is
                    // applied to realPrice, not to the price after the product coupon.
                    if (orderCoupon.discountsUnit == 1) {
                        reducePrice = orderCoupon.discountsPrice.toDouble()
                    } else if (orderCoupon.discountsUnit == 2) {
                        reducePrice = price * (1 - orderCoupon.discountsPrice.toDouble() / 10)
                    }

                    if (reducePrice > maxReduce) {
                        maxReduce = reducePrice
                        orderCouponUsing = orderCoupon
                    }
                }
            }
            // Leaves couponOrder null when no order coupon qualifies, which replaces any earlier
            // choice.
            couponOrder = orderCouponUsing
            LogUtil.writeDebug("自动选择最佳订单券"+couponOrder?.name)
        }
    }

    //选择订单优惠券，或不使用优惠券
    private fun selectOrderCoupon() {
        // Opens the order-coupon picker with the currently chosen coupon marked and the coupons
        // that do not qualify greyed out. Without products the screen closes, and without order
        // coupons nothing happens.
        if (prodList.isNullOrEmpty()) {
            finish()
            return
        }

        if (coupons == null || coupons!!.order.isNullOrEmpty()) {
            return
        }

        // Any product with a coupon counts, so one product coupon is enough to block every order
        // coupon with doubleUse 2.
        var isProdCoupon = false
        if (prodList != null) {
            for (prod in prodList!!) {
                if (prod.couponBean != null) {
                    isProdCoupon = true
                }
            }
        }

        var disabledCouponIDs = ArrayList<String>()
        if (coupons != null && coupons!!.order != null) {
            for (orderCoupon in coupons!!.order) {
                var availableCoupon = true
                if (isProdCoupon && orderCoupon.doubleUse == 2) {
                    availableCoupon = false
                }
                //门槛
                if (orderCoupon.useCondition == 1) {
                    //满多少元可用
                    try {
                        // Thresholds here are checked against prodAmount, the total before the
                        // order coupon as last set by confirmCoupon, and not against a per-product
                        // price.
                        if (prodAmount < orderCoupon.meetPrice.toDouble()) {
                            availableCoupon = false
                        }
                    } catch (e: Exception) {

                    }
                }

                if (!availableCoupon) {
                    disabledCouponIDs.add(orderCoupon.usingID)
                }
            }
        }

        OrderCouponDialog(
            mThis,
            coupons?.order,
            couponOrder?.usingID,
            disabledCouponIDs
        ) {
            // The dialog result, which per the method comment may also be "no coupon", replaces
            // couponOrder, and the whole price is then recalculated.
            couponOrder = it
            updateCouponView()
        }.show()
    }

    /**
     * Handles every registered click. Submit and the quantity buttons check their own conditions
     * before acting.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.cl_address -> {
                if (addressBean == null) {
                    EditAddressActivity.start(mThis, null)
                } else {
                    AddressListActivity.start(mThis, true, addressBean?.ID)
                }
            }

            R.id.tv_submit -> {
                // The network check comes before the quantity check, so an offline user gets the
                // network toast even when no quantity has been entered yet.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }

                if (isWriteNum == 1 && quantity == 0) {
                    ToastUtil.showToastShort("请输入购买数量")
                } else {
                    submit()
                }
            }

            R.id.rl_pay_type -> {
                // The payment type cannot be changed for QR orders or for points orders paid with
                // points ("10").
                if (scanPay || "10" == data_pay) {
                    return
                }
                // The dialog receives the current choice, whether instalments are allowed, whether
                // plans are merged, and the plan list. The value picked becomes data_pay.
                PayTypeSelectDialog(mThis, data_pay, isHbfq, hbfqNotMerge, hbfqArr) {
                    data_pay = it
                    updatePayType()
                }.show()
            }

            R.id.rl_coupon -> {
                selectOrderCoupon()
            }

            R.id.ll_content_container -> {
                KeyBoardUtil.hideKeyBoard(this)
            }

            R.id.rl_school -> {
                // Request code 7 matches the school branch in onActivityResult. The current school
                // and area are passed along as the starting selection.
                SchoolListActivity.start(mThis, 7, school, schollAreaID)
            }
            R.id.rl_area -> {
                changeArea()
            }

            R.id.iv_check, R.id.tv_agreement -> {
                // The agreement ID depends on whether this is a points order. The dialog also gets
                // the current check state of iv_check.
                val protocolId = if (1 == prodSysType) {
                    "P202401081a768a"
                } else {
                    "P20230630e72c46"
                }
                OrderProtocolDialog(this, protocolId, findViewById<ImageView>(R.id.iv_check).isSelected).show()
            }

            R.id.view_minus -> {
                changeQuantity(-1)
            }

            R.id.view_plus -> {
                changeQuantity(1)
            }
        }
    }

    /**
     * Adds num to the number typed in et_quantity and keeps the result between 1 and 999999. If
     * the text is not a number the result is 1, so both an empty box with +1 and "abc" with −1
     * give "1", while "5" with −1 gives "4".
     */
    private fun changeQuantity(num: Int) {
        var quantity = 1
        try {
            quantity = findViewById<EditText>(R.id.et_quantity).text.toString().toInt() + num
        } catch (e: Exception) {

        }
        if (quantity < 1) {
            quantity = 1
        }
        if (quantity > 999999) {
            quantity = 999999
        }
        // Setting the text fires the TextWatcher from bindEvent, so the price is recalculated
        // without a direct call here.
        findViewById<EditText>(R.id.et_quantity).setText(quantity.toString())
        try {
            // Puts the cursor after the last digit so that further typing adds to the end.
            findViewById<EditText>(R.id.et_quantity).setSelection(quantity.toString().length)
        } catch (e: Exception) {

        }
    }

    /**
     * Shows a wheel of district names from NetDataManager.areas, starting at the current area.
     * indexOf returns -1 when the current area is not in the list.
     */
    private fun changeArea() {
        val areaNames = ArrayList<String?>()
        if (NetDataManager.areas != null) {
            for (areaBean in NetDataManager.areas!!) {
                areaNames.add(areaBean.districtName)
            }
        }
        WheelItemDialog(mThis, areaNames, areaNames.indexOf(schoolArea)) {
            // The picked index is used for both areaNames and areas. This works because the names
            // were added in the same order as the area list.
            schoolArea = areaNames[it]
            schollAreaID = NetDataManager.areas!![it].ID
            findViewById<TextView>(R.id.tv_school_area).text = schoolArea
        }.show()
    }

    /**
     * Builds one row per product and adds up the amounts due, then decides coupon, address,
     * school, instalment, quantity and payment-type settings from the product flags.
     */
    private fun initProd() {
        payAmount = 0.0
        reduceSum = 0.0

        // orderFrom 1 with no product list builds a single product from prodDetail and the current
        // activityInfo.
        if (orderFrom == 1) {
            if (prodList == null || prodList!!.isEmpty() ) {
                prodList = ArrayList()
                prodList!!.add(OrderProductBean.formatToConfirmOrder(prodDetail, OrderConfirmActivity.activityInfo))
            }
        }

        payAmount = 0.0
        // isWriteNum and prodSysType are overwritten by each product, so the last product's values
        // are the ones kept. payIntegral adds up the points of all products.
        prodList?.forEach { prod ->
            isWriteNum = prod.isWriteNum
            prodSysType = prod.prodSysType
            payIntegral += prod.integral
            // Any one product that forbids coupons, a content order, or a points product turns
            // coupons off for the whole order.
            if (prod.isUsedCoupons == 2 || isProdContent || prodSysType == 1) {
                enableCoupon = false
            }
            if (!isProdContent && prod.postageTemplateID > 0) {
                needAddress = true
            }

            try{
                // For normal products (type 0), reduceMoney is the gap between realPrice and
                // subtotal: 100 and 80 give a reduction of 20, payAmount grows by 80 and
                // orginalTotalPrice grows by the list price. Points products (type 1) only add
                // their subtotal, and a price that fails to parse is logged and skipped.
                when (prodSysType) {
                    0 -> {
                        if (prod.isSelectSchool == 1) {
                            isRequireSchool = true
                        }
                        prod.reduceMoney = prod.realPrice.toDouble() - prod.subtotalPrice
                        reduceSum += prod.reduceMoney
                        payAmount += prod.subtotalPrice
                        orginalTotalPrice += prod.price.toDouble()
                    }
                    1 -> {
                        payAmount += prod.subtotalPrice
                    }
                    else -> {

                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }

            val prodView = OrderConfirmProductView(mThis)
            prodView.setData(prod, teamID)
            // mProdView is set only when there is exactly one product, which is why
            // autoSelectBestCoupon can use it only in that case.
            if (prodList!!.size == 1) {
                mProdView = prodView
            }

            // Points products get no coupon picker. For other products, tapping the row opens a
            // picker with the coupons of that product's spec.
            if (prodSysType != 1) {
                prodView.setCouponLis {
                    if (prod.couponList == null || prod.couponList?.isEmpty() == true) {
                        return@setCouponLis
                    }

                    val disabledProdCouponIDs = ArrayList<String>();
                    val prodSpecsID = prodView.prod.prodSpecsID
                    val price = prodView.prod.price.toDouble()

                    // An order coupon that cannot be stacked (doubleUse not 1) disables every
                    // product coupon of this spec and shows a toast, but the dialog still opens.
                    if (couponOrder != null && couponOrder?.doubleUse != 1) {
                        ToastUtil.showToastShort("不可与所选优惠券叠加使用")
                        if (coupons?.product?.get(prodSpecsID) != null) {
                            for (coupon in coupons?.product?.get(prodSpecsID)!!) {
                                disabledProdCouponIDs.add(coupon.usingID)
                            }
                        }
                    } else {
                        if (coupons?.product?.get(prodSpecsID) != null) {
                            for (coupon in coupons?.product?.get(prodSpecsID)!!) {
                                //门槛
                                if (coupon.useCondition == 1) {
                                    //满多少元可用
                                    try {
                                        // Product-coupon thresholds use the list price, as in
                                        // autoSelectBestCoupon.
                                        if (price < coupon.meetPrice.toDouble()) {
                                            disabledProdCouponIDs.add(coupon.usingID)
                                        }
                                    } catch (e: Exception) {

                                    }
                                }
                            }
                        }
                        // With several products, a coupon already used by another spec is disabled
                        // here, so the same usingID cannot be applied twice.
                        if (prodList!!.size != 1) {
                            for (prodB in prodList!!) {
                                if (prodB.prodSpecsID != prodSpecsID) {
                                    if (prodB.couponBean != null) {
                                        disabledProdCouponIDs.add(prodB.couponBean!!.usingID)
                                    }
                                }
                            }
                        }
                    }

                    OrderCouponDialog(
                        mThis,
                        coupons?.product?.get(prodSpecsID),
                        prod.couponBean?.usingID,
                        disabledProdCouponIDs
                    ) {
                        // Applies the picked coupon to this row and then recalculates the coupon
                        // labels and the price.
                        prodView.setCoupon(it)
                        updateCouponView()
                    }.show()

                }
            }
            findViewById<LinearLayout>(R.id.ll_product_container).addView(prodView)
            // Every row after the first gets a top margin so the product cards are spaced apart.
            if (findViewById<LinearLayout>(R.id.ll_product_container).childCount > 1) {
                val layoutParams = prodView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin =
                    resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
            }
        }

        findViewById<View>(R.id.tv_submit).visibility = View.VISIBLE
        findViewById<View>(R.id.iv_address_right).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_product_container).visibility = View.VISIBLE

        //是否可以花呗支付
        for (prod in prodList!!) {
            // If any product allows instalments, instalments are marked as possible. The single-
            // and multi-product branches below may still change isHbfq.
            if (prod.payAway == 1 && prod.hbfq != null && prod.hbfq.isNotEmpty()) {
                isHbfq = 1
                isNotHbfqAll = false
                break
            }
        }
        // With one product, its own payAway and plan list decide the payment mode directly.
        if (prodList!!.size == 1) {
            //单个产品
            isHbfq = prodList!![0].payAway
            hbfqArr = prodList!![0].hbfq
            if (isHbfq == 1) {
                calculateHbfq()
            }
        } else {
            //多个产品
            //默认支付方式和分期方案要一致，否则不显示花呗分期
            val firstProd = prodList!![0]
            // With several products, plans are merged only if every product has payAway 1 and at
            // least as many plans as the first product, with the same pay value at each index. If
            // the first product does not use instalments, eq stays true and the normal pay mode
            // (2) is used.
            var eq = true
            if (firstProd.payAway == 1) {
                for (i in prodList!!.indices) {
                    val prod = prodList!![i]
                    // The same index j is read from each product's plan list, which the size check
                    // just before makes possible.
                    if (prod.payAway != firstProd.payAway || prod.hbfq == null || prod.hbfq!!.size < firstProd.hbfq!!.size) {
                        eq = false
                        break
                    }
                    for (j in firstProd.hbfq!!.indices) {
                        if (firstProd.hbfq[j].pay != prod.hbfq[j].pay) {
                            eq = false
                            break
                        }
                    }
                }
            }
            // When the plans cannot be merged, instalments stay the mode but there is no shared
            // plan list and calculateHbfq does nothing.
            if (!eq) {
                hbfqNotMerge = true
                isHbfq = 1
                hbfqArr = null
            } else {
                if (firstProd.payAway == 1) {
                    isHbfq = 1
                    hbfqArr = firstProd.hbfq
                    calculateHbfq()
                } else {
                    isHbfq = 2
                    hbfqArr = null
                }
            }
        }

        // The instalment note is shown only if some product allows instalments, the plans merge,
        // and instalments are the active mode.
        if (isNotHbfqAll || hbfqNotMerge || isHbfq != 1) {
            findViewById<TextView>(R.id.tv_hbfq_desc).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_hbfq_desc).visibility = View.VISIBLE
        }

        if(isWriteNum != 1){
            findViewById<LinearLayout>(R.id.ll_quantity).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.ll_quantity).visibility = View.VISIBLE
            // Focus is requested after a 500 ms delay and only if the screen is not closing, so
            // the layout is in place before the quantity box takes input.
            findViewById<EditText>(R.id.et_quantity).postDelayed(Runnable {
                if (!isFinishing) {
                    findViewById<EditText>(R.id.et_quantity).requestFocus()
                }
            }, 500)
        }

        // Template and QR settings come from the first product only.
        templateID = prodList!![0].templateID
        templatePay = prodList!![0].templatePay
        if (templatePay == 1) {
            scanPay = true
        }
        // QR payment overrides every other payment choice and hides the instalment note.
        if (scanPay) {
            findViewById<View>(R.id.tv_hbfq_desc).visibility = View.GONE
            data_pay = "7"
        }

        // A points order with less than 0.01 cash due is paid with points alone. The postage
        // observer may switch it back to Alipay later.
        if (prodSysType == 1 && (payAmount + postageFee) < 0.01) {
            data_pay = "10"
        }

        // The payment label and price are drawn only after data_pay and payAmount are final for
        // this pass.
        updatePayType()
        updatePriceView()
        if (scanPay) {
            findViewById<View>(R.id.ll_agreement).visibility = View.GONE
        } else {
            findViewById<View>(R.id.ll_agreement).visibility = View.VISIBLE
            // The policy notice appears only for orders that are not paid by QR. checkSubmit
            // requires it to be accepted whenever it is visible.
            val str = "请仔细阅读《示例网售后退款政策》，勾选后表示您已悉知并同意政策中的内容。"
            // Span 5..16 (end exclusive) covers the characters from 《 to 》 in this text, so the
            // policy name is coloured in the app's main colour.
            val span = SpannableString(str)
            //高亮《》中的政策名称
            span.setSpan(
                ForegroundColorSpan(HlsApp.getMainColor()),
                5,
                16,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tv_agreement).text = span
        }

        // School and area rows appear only if a normal product requires a school. The area starts
        // from the saved location and area ID.
        if (isRequireSchool) {
            findViewById<RelativeLayout>(R.id.rl_school).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_area).visibility = View.VISIBLE
            schoolArea = SharePreferencesUtil.getString("location")
            schollAreaID = SharePreferencesUtil.getString("AREAID")
            findViewById<TextView>(R.id.tv_school_area).text = schoolArea
        }
    }

    /**
     * Draws the icon and label for data_pay. Values outside the listed cases leave the row
     * unchanged.
     */
    private fun updatePayType() {
        when (data_pay) {
            "alipay" -> {
                findViewById<TextView>(R.id.tv_pay_type).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_alipay,
                    0,
                    0,
                    0
                )
                findViewById<TextView>(R.id.tv_pay_type).text = "支付宝"
                findViewById<TextView>(R.id.tv_pay_desc).visibility = View.GONE
            }
            "wepay" -> {
                findViewById<TextView>(R.id.tv_pay_type).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_pay_wx,
                    0,
                    0,
                    0
                )
                findViewById<TextView>(R.id.tv_pay_type).text = "微信"
                findViewById<TextView>(R.id.tv_pay_desc).visibility = View.GONE
            }
            "alipay_hbfq_1", "alipay_hbfq_2", "alipay_hbfq_3" -> {
                findViewById<TextView>(R.id.tv_pay_type).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_pay_hbfq,
                    0,
                    0,
                    0
                )
                findViewById<TextView>(R.id.tv_pay_type).text = "花呗分期"
                // The instalment value picks entry 0, 1 or 2 of hbfqArr. That entry holds the
                // per-instalment price set by calculateHbfq.
                var hbfq: HbfqBean? = null
                when (data_pay) {
                    "alipay_hbfq_1" -> hbfq = hbfqArr!![0]
                    "alipay_hbfq_2" -> hbfq = hbfqArr!![1]
                    "alipay_hbfq_3" -> hbfq = hbfqArr!![2]
                }
                // When the quantity is typed by hand and still empty, the instalment text shows
                // "--" instead of an amount.
                if(isWriteNum != 1 || quantity != 0){
                    findViewById<TextView>(R.id.tv_pay_desc).text =
                        "每期还款¥" + hbfq?.price + "，还" + hbfq?.num + "期"
                }else{
                    findViewById<TextView>(R.id.tv_pay_desc).text = "--"
                }
                findViewById<TextView>(R.id.tv_pay_desc).visibility = View.VISIBLE
            }
            "7" ->{
                findViewById<TextView>(R.id.tv_pay_type).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_pay_qrcode,
                    0,
                    0,
                    0
                )
                findViewById<TextView>(R.id.tv_pay_type).text = "扫码支付"
                findViewById<TextView>(R.id.tv_pay_desc).visibility = View.GONE
            }
            "10" ->{
                findViewById<TextView>(R.id.tv_pay_type).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_pay_score,
                    0,
                    0,
                    0
                )
                findViewById<TextView>(R.id.tv_pay_type).text = "积分"
                findViewById<TextView>(R.id.tv_pay_desc).visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Draws the total to pay. Points orders show points plus any cash; other orders show cash plus
     * postage and the reduction line.
     */
    private fun updatePriceView() {
        if (prodSysType == 1) {
            // For example, 200 points with 0 cash and 10 postage gives "200积分 + ¥10.00". With no
            // cash at all it shows "200 积分".
            val finalCash = payAmount + postageFee
            if (finalCash > 0) {
                findViewById<TextView>(R.id.tv_pay_price).text =
                    "${payIntegral}积分 + ¥${StringUtil.formatDot(finalCash, 2)}"
            } else {
                findViewById<TextView>(R.id.tv_pay_price).text = "$payIntegral 积分"
            }
        } else {
            // An empty manual quantity shows ¥0.00 and hides the reduction line, whatever
            // payAmount currently holds.
            if (isWriteNum == 1 && quantity == 0){
                findViewById<TextView>(R.id.tv_pay_price).text = "¥0.00"
                findViewById<TextView>(R.id.tv_reduce_price).visibility = View.GONE
            }else {
                // A negative payAmount is stored back as 0 before display, so later readers of the
                // field get 0 as well.
                if (payAmount < 0) {
                    payAmount = 0.0
                }
                LogUtil.writeDebug("减免：$reduceSum")
                if (reduceSum > 0.001) {
                    findViewById<TextView>(R.id.tv_reduce_price).text =
                        "减免¥" + StringUtil.formatTwoDecimal(reduceSum)
                    findViewById<TextView>(R.id.tv_reduce_price).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_reduce_price).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tv_pay_price).text =
                    "¥" + StringUtil.formatTwoDecimal(payAmount + postageFee)
            }
            // Any mode other than Alipay or WeChat redraws the payment row, so the instalment text
            // follows the new total.
            if ("alipay" != data_pay && "wepay" != data_pay) {
                updatePayType()
            }
        }
    }

    /**
     * Set by initProd only when there is a single product. autoSelectBestCoupon applies its chosen
     * coupon through it.
     */
    var mProdView: OrderConfirmProductView? = null

    /**
     * Shows either the empty-address prompt or the receiver details. Each time an address is
     * present it also asks for postage for that address.
     */
    private fun updateAddressView() {
        if (addressBean == null) {
            findViewById<TextView>(R.id.tv_empty_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_default_address).visibility = View.GONE
            findViewById<TextView>(R.id.tv_rcv_name).visibility = View.GONE
            findViewById<TextView>(R.id.tv_rcv_tel).visibility = View.GONE
            findViewById<TextView>(R.id.tv_address).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_empty_address).visibility = View.GONE
            findViewById<TextView>(R.id.tv_rcv_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_rcv_tel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_rcv_name).text = addressBean!!.name
            findViewById<TextView>(R.id.tv_rcv_tel).text = addressBean!!.tel
            findViewById<TextView>(R.id.tv_address).text = addressBean!!.addressAll
            if (addressBean!!.isDefault == 1) {
                findViewById<TextView>(R.id.tv_default_address).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_default_address).visibility = View.GONE
            }
            // The product ID list for postage is built only the first time. Later calls reuse it
            // and replace only the logistic part.
            if(reqPostagebean == null){
                reqPostagebean = ReqOrderLogisticBean()
                reqPostagebean!!.prodBasicIDs = ArrayList()
                prodList?.forEach { orderProd ->
                    reqPostagebean!!.prodBasicIDs.add(orderProd.prodBasicID)
                }
            }

            val logistic = LogisticAddressBean()
            logistic.receiveName = addressBean?.name
            logistic.receiveTelephone = addressBean?.tel
            logistic.receiveAddress = addressBean?.address
            logistic.receiveFullAddress = addressBean?.addressAll
            logistic.receiveProvinceID = addressBean?.receiveProvinceID
            logistic.receiveCityID = addressBean?.receiveCityID
            logistic.receiveDistrictID = addressBean?.receiveDistrictID

            reqPostagebean?.logistic = logistic
            // The reply comes back through postageLiveData, which updates postageFee and the
            // total.
            orderViewModel.getPostage(reqPostagebean!!, prodSysType)

        }
    }

    /**
     * Writes the order-coupon label, gives each product row without a coupon the number of coupons
     * for its spec, and then always recalculates through confirmCoupon.
     */
    fun updateCouponView() {
        if (couponOrder != null) {
            findViewById<TextView>(R.id.tv_coupon).text = couponOrder?.name
        } else {
            if (coupons != null && coupons!!.order != null && coupons!!.order.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_coupon).text = "请选择"
            } else {
                findViewById<TextView>(R.id.tv_coupon).text = ""
            }
        }

        // Rows that already carry a coupon are skipped, so their coupon count is left as it is.
        var childCount = findViewById<LinearLayout>(R.id.ll_product_container).childCount
        for (i in 0 until childCount) {
            val view = findViewById<LinearLayout>(R.id.ll_product_container).getChildAt(i)
            if (view is OrderConfirmProductView) {
                if (view.prod.couponBean == null) {
                    if (coupons != null && coupons!!.product != null && coupons!!.product.isNotEmpty()) {
                        for ((key, value) in coupons!!.product) {
                            if (key == view.prod.prodSpecsID) {
                                view.prod.couponList = value
                                view.setCouponNum(value.size)
                                break
                            }
                        }
                    }
                    // A row whose spec has no coupons gets a count of 0.
                    if (view.prod.couponList == null || view.prod.couponList!!.isEmpty()) {
                        view.setCouponNum(0)
                    }
                }
            }
        }
        // All price updates go through this call, so a coupon change, a quantity edit or the
        // coupon reply each leads to a new total.
        confirmCoupon()
    }


    //订单/产品优惠券使用规则确认
    private fun confirmCoupon() {
        // Works out the total into local variables and writes the fields only at the end. That way
        // a re-entry through updateCouponView, when the order coupon is dropped, sees consistent
        // values.
        var payAmount = 0.0
        var reduceSum = 0.0
        if(isWriteNum == 1 ){
            try{
                var editNum = findViewById<EditText>(R.id.et_quantity).text.toString().trim()
                // An empty quantity box gives quantity 0 and leaves payAmount and reduceSum at 0,
                // so the total becomes 0.
                if(editNum.isEmpty()){
                    quantity = 0
                } else {
                    quantity = editNum.toInt()
                    // For a typed quantity above 1, only the first unit gets the subtotal price
                    // and the rest are charged at realPrice. For example, quantity 3, subtotal 80
                    // and realPrice 100 give 80 + 2 × 100 = 280, with a reduction of 20.
                    if(quantity > 1){
                        val prod = prodList!![0]
                        payAmount = prod.subtotalPrice + (quantity - 1) * prod.realPrice.toDouble()
                        reduceSum = prod.realPrice.toDouble() - prod.subtotalPrice
                    }else if(prodList != null){
                        for (prod in prodList!!) {
                            payAmount += prod.subtotalPrice
                            reduceSum += prod.realPrice.toDouble() - prod.subtotalPrice
                        }
                    }
                }
            }catch (e:Exception){

            }
        }else{
            // Without manual quantity, each product adds its subtotal and its own reduction.
            if (prodList != null) {
                for (prod in prodList!!) {
                    payAmount += prod.subtotalPrice
                    reduceSum += prod.realPrice.toDouble() - prod.subtotalPrice
                }
            }
        }

        // prodAmount is set to the total before the order coupon, and this is the value the
        // order-coupon thresholds are checked against.
        prodAmount = payAmount
        //校验订单券是否可用
        couponOrder?.apply {
            //门槛
            if (useCondition == 1) {
                //满多少元可用
                try {
                    // If the total no longer reaches the coupon's threshold, the coupon is dropped
                    // and the labels are redrawn. The nested confirmCoupon call then runs without
                    // a coupon, and this call continues without one too.
                    if (prodAmount < meetPrice.toDouble()) {
                        couponOrder = null
                        updateCouponView()
                    }
                } catch (e: Exception) {

                }
            }
        }


        // Percentage coupons multiply the total by discountsPrice / 10 and round down to cents.
        // For example, 9 on 280 gives 252.00, a saving of 28.
        if (couponOrder != null) {
            //有订单优惠券
            if (couponOrder!!.discountsUnit == 2) {

                //打折
                val cost = StringUtil.formatDot(
                    couponOrder!!.discountsPrice.toDouble() / 10 * payAmount,
                    2,
                    RoundingMode.DOWN
                )
                val value = cost.toDouble()
                reduceSum += (payAmount - value)

                findViewById<TextView>(R.id.tv_coupon).text =
                    "减(¥" + StringUtil.formatTwoDecimal(payAmount - value) + ")"
                payAmount = value

            } else {
                //满减
                var reduceValue = couponOrder!!.discountsPrice.toDouble()
                // A fixed-amount coupon never takes the total below 0. A 300 coupon on 280 saves
                // 280, while the label still shows the coupon's own amount.
                if (reduceValue > payAmount) {
                    reduceValue = payAmount
                }
                reduceSum += reduceValue
                payAmount -= reduceValue
                findViewById<TextView>(R.id.tv_coupon).text =
                    "减(¥" + couponOrder!!.discountsPrice + ")"
            }
        }

        // The local totals are written to the fields only after the coupon step, so the
        // instalments and the price view use the final amount.
        this.payAmount = payAmount
        this.reduceSum = reduceSum

        if (isHbfq == 1) {
            calculateHbfq()
        }
        updatePriceView()
    }

    //花呗分期金额计算
    private fun calculateHbfq() {
        // Works out each plan's per-instalment amount from payAmount plus postage. It does nothing
        // when the plans are not merged or no plan list exists.
        if (hbfqNotMerge) {
            return
        }
        if (hbfqArr != null) {
            for (hb in hbfqArr!!) {
                AppUtil.calHbfq(payAmount + postageFee, hb)
            }
        }
    }

    /**
     * Starts loading the address and coupons. Both replies arrive through the observers registered
     * in bindEvent.
     */
    private fun requestData() {
        if (needAddress) {
            // The cached default address is stored as JSON under a key made from
            // "default_rcv_addr" and the user ID. If nothing is cached, the default address is
            // fetched from the server.
            val addrSting = SharePreferencesUtil.getString("default_rcv_addr" + SharePreferencesUtil.getString("userID"))
            if (addrSting.isNotEmpty()) {
                val addr = NetPkgUtil.gson.fromJson(addrSting, RcvAddressBean::class.java)
                if (!addr!!.areaNews.isNullOrEmpty()) {
                    // The area list is reversed only for the time needed to read province, city
                    // and district from indices 0, 1 and 2, and then reversed back to its original
                    // order.
                    addr.areaNews.reverse()
                    addr.receiveProvinceID = addr.areaNews[0].ID
                    if(addr.areaNews.size > 1){
                        addr.receiveCityID = addr.areaNews[1].ID
                    }
                    if(addr.areaNews.size > 2){
                        addr.receiveDistrictID = addr.areaNews[2].ID
                    }
                    addr.areaNews.reverse()

                    // The cached address is used only if both province and city IDs exist and the
                    // province ID sorts before the city ID as text. Otherwise the default address
                    // is fetched again.
                    if (!addr.receiveProvinceID.isNullOrEmpty() && !addr.receiveCityID.isNullOrEmpty() &&
                        addr.receiveProvinceID!!.compareTo(addr.receiveCityID!!) < 0
                    ) {
                        addressBean = addr
                        updateAddressView()
                    } else {
                        addressViewModel.getDefaultAddress()
                    }
                } else {
                    addressViewModel.getDefaultAddress()
                }
            } else {
                addressViewModel.getDefaultAddress()
            }
        }

        if (enableCoupon) {
            val prodSpecsIDS = StringBuilder()
            prodList?.forEach {
                prodSpecsIDS.append(it.prodSpecsID).append(",")
            }
            // IDs are joined with commas and the trailing comma is removed, so ["a","b"] becomes
            // "a,b". With no products "0" is sent.
            if (prodSpecsIDS.isNotEmpty()) {
                prodSpecsIDS.deleteCharAt(prodSpecsIDS.length - 1)
            } else {
                prodSpecsIDS.append("0")
            }
            couponViewModel.getConfirmOrderCouponList(prodSpecsIDS.toString())
        }
    }

    /**
     * Asks the server for payment data for the created order, according to data_pay. The
     * confirmPayIng flag prevents a second request while one is still waiting.
     */
    private fun reqPayInfo() {
        if (confirmPayIng) {
            return
        }
        confirmPayIng = true
        when (data_pay) {

            "alipay" -> {
                orderViewModel.getAlipayInfo(orderID!!, prodSysType)
            }

            "wepay" -> {
                orderViewModel.getWxPayInfo(orderID!!, prodSysType)
            }

            "alipay_hbfq_1", "alipay_hbfq_2", "alipay_hbfq_3" -> {
                // The instalment choice is mapped to plan 0, 1 or 2, and its number of instalments
                // and pay value are sent. No request is sent if no plan is found.
                var hbfq: HbfqBean? = null
                when (data_pay) {
                    "alipay_hbfq_1" -> hbfq = hbfqArr!![0]
                    "alipay_hbfq_2" -> hbfq = hbfqArr!![1]
                    "alipay_hbfq_3" -> hbfq = hbfqArr!![2]
                    else -> {}
                }
                if (hbfq != null) {
                    orderViewModel.getHbfqPayInfo(orderID!!, hbfq.num.toString(), hbfq.pay.toString())
                }
            }
        }
    }


    /**
     * Creates the order. The checks run in this order: form validation, work already in progress,
     * and an order that already exists. An existing order only needs its payment retried.
     */
    fun submit() {
        if (!checkSubmit()) {
            return
        }

        if (orderSubmitStatus || confirmPayIng) {
            return
        }
        if (!StringUtil.isEmpty(orderID)) {
            reqPayInfo()
            return
        }

        // Without products there is nothing to order, so the screen closes.
        if (prodList == null || prodList!!.isEmpty()) {
            finish()
            return
        }

        // The receiver block is copied from addressBean and stays null when no address was chosen.
        var logistic: LogisticAddressBean? = null
        if (addressBean != null) {
            logistic = LogisticAddressBean()
            logistic.receiveName = addressBean!!.name
            logistic.receiveTelephone = addressBean!!.tel
            logistic.receiveAddress = addressBean!!.address
            logistic.receiveFullAddress = addressBean!!.addressAll
            logistic.receiveProvinceID = addressBean!!.receiveProvinceID
            logistic.receiveCityID = addressBean!!.receiveCityID
            logistic.receiveDistrictID = addressBean!!.receiveDistrictID
        }

        // An address without province or city is cleared, so the user has to pick it again before
        // the order can be created.
        if(logistic != null){
            val receiveProvinceID = logistic.receiveProvinceID
            val receiveCityID = logistic.receiveCityID
            if(receiveProvinceID.isNullOrEmpty() || receiveCityID.isNullOrEmpty()){
                ToastUtil.showToastShort("收货地址异常，请重新填写")
                addressBean = null
                updateAddressView();
                return
            }
        }

        // From here the request is in flight. The create and error observers hide the dialog or
        // reset orderSubmitStatus.
        showProgressDialog()
        orderSubmitStatus = true

        // Points orders use their own request with payment 10 and only the first product's IDs.
        if (prodSysType == 1) {
            val bean = ReqCreateIntegralOrderBean()
            bean.payment = 10
            bean.logistic = logistic
            bean.prodBasicID = prodList?.get(0)?.prodBasicID
            bean.prodSpecsID = prodList?.get(0)?.prodSpecsID
            orderViewModel.createIntegralOrder(bean)
        } else {
            val bean = ReqCreateOrderBean()
            bean.orderCouponID = couponOrder?.ID
            bean.orderCouponUsingID = couponOrder?.usingID
            bean.logistic = logistic

            // Payment codes sent: QR 7, Alipay 2, WeChat 1, any instalment plan 5.
            if (scanPay) {
                bean.payment = 7
            } else {
                when (data_pay) {
                    "alipay" -> bean.payment = 2
                    "wepay" -> bean.payment = 1
                    "alipay_hbfq_1", "alipay_hbfq_2", "alipay_hbfq_3" -> bean.payment = 5
                }
            }

            bean.productData = ArrayList()
            prodList?.forEach { prod ->
                val prodData = ReqCreateOrderBean.ProdData()
                prodData.prodBasicID = prod.prodBasicID
                prodData.prodSpecsID = prod.prodSpecsID

                prodData.prodCouponID = prod.couponBean?.ID
                // The typed quantity is sent for each product only in manual-quantity mode.
                // Otherwise productNumber is left unset.
                if(isWriteNum == 1){
                    prodData.productNumber = quantity
                }

                if (isProdContent) {
                    prodData.prodContentID = prod.prodContent.ID.toString()
                }

                prodData.prodCouponUsingID = prod.couponBean?.usingID
                bean.productData.add(prodData)
            }

            // A flash sale sends source 9 to the flash-sale endpoint and a group buy sends source
            // 10 with the team's group ID. All other orders send orderFrom, to the content
            // endpoint for content orders or to the plain create endpoint otherwise.
            val flashSaleID = OrderConfirmActivity.activityInfo?.flashSaleID
            val groupBuyID = OrderConfirmActivity.activityInfo?.groupBuyID
            val reqUrl: String
            if (!flashSaleID.isNullOrEmpty()) {
                //秒杀
                bean.orderSource = 9
                bean.orderSourceCode = flashSaleID
                reqUrl = "client/order/create/flashSale"
            } else if (!groupBuyID.isNullOrEmpty()) {
                //团购
                bean.orderSource = 10
                bean.orderSourceCode = groupBuyID
                bean.groupID = OrderConfirmActivity.activityInfo?.team?.groupID
                reqUrl = "client/order/create/groupBuy"
            } else {
                bean.orderSource = orderFrom
                reqUrl = if (isProdContent) "client/order/create/content" else "client/order/create"
            }
            // The school ID is sent only when a school was required, and it comes from the user's
            // profile or from the school picker.
            if (isRequireSchool) {
                bean.schoolID = schoolId
            }
            orderViewModel.createOrder(reqUrl, bean)
        }
    }

    /**
     * Returns false after showing the reason for the first failed check: address, school,
     * quantity, and then the policy agreement.
     */
    private fun checkSubmit(): Boolean {
        if (needAddress && addressBean == null) {
            ToastUtil.showToastShort("请选择收货地址")
            return false
        }
        if (isRequireSchool) {
            if (school == null || school!!.isEmpty()) {
                ToastUtil.showToastShort("请选择所在学校!")
                return false
            }
        }

        if(isWriteNum == 1 && quantity < 1){
            ToastUtil.showToastShort("请输入购买数量")
            return false
        }

        // If the policy row is shown but not ticked, the agreement dialog opens instead of
        // submitting.
        if (findViewById<View>(R.id.ll_agreement).visibility == View.VISIBLE && !findViewById<ImageView>(
                R.id.iv_check
            ).isSelected
        ) {
            val protocolId = if (1 == prodSysType) {
                "P202401081a768a"
            } else {
                "P20230630e72c46"
            }
            OrderProtocolDialog(this, protocolId, false, true).show()
            return false
        }
        return true
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are used only when they come back with RESULT_OK. Request 3 carries a parcelable
        // address under "arg", and request 7 carries the school name and ID.
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                3 -> {
                    addressBean = data?.getParcelableExtra("arg")
                    updateAddressView()
                }

                7 -> {
                    school = data?.getStringExtra("arg")
                    schoolId = data?.getStringExtra("arg1")
                    findViewById<TextView>(R.id.tv_school).text = school
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        // Receives the payment and address events on the main thread.
        when (event.key) {
            "pay_cancel" -> {
                ToastUtil.showToastShort("支付取消")
                failedPay()
            }

            "pay_fail" -> {
                ToastUtil.showToastShort("支付失败")
                failedPay()
            }

            "alipay_result" -> {
                // The event value is the raw Alipay result map. A resultStatus of "9000" is
                // treated as success and also posts "ali_pay_success"; any other status shows the
                // memo and counts as failed.
                val payResult = AliPayResult(event.value as Map<String?, String?>)
                val resultStatus = payResult.resultStatus
                if (TextUtils.equals(resultStatus, "9000")) {
                    //支付成功
                    successPay()
                    EventBus.getDefault().post(EventEntity("ali_pay_success",null))
                } else {
                    //支付失败
                    dismissProgressDialog()
                    ToastUtil.showToastShort(payResult.memo)
                    failedPay()
                }
            }

            "pay_success" -> {
                successPay()
            }
            "add_address", "update_address", "del_address" -> {
                // Address events matter only for orders that need delivery.
                if (!needAddress) {
                    return
                }
                when (event.key) {
                    "add_address" -> {
                        if (addressBean == null) {
                            addressViewModel.getDefaultAddress()
                        }
                    }

                    "update_address" -> {
                        // An edit replaces the shown address only if it has the same ID, and the
                        // postage is then requested again.
                        if (addressBean != null && addressBean?.ID == (event.value as RcvAddressBean).ID) {
                            addressBean = event.value as RcvAddressBean
                            updateAddressView()
                        }
                    }

                    "del_address" -> {
                        // Deleting the shown address clears it and fetches the default address
                        // again.
                        if (addressBean != null && addressBean?.ID == event.value) {
                            addressBean = null
                            updateAddressView()
                            addressViewModel.getDefaultAddress()
                        }
                    }
                }
            }
        }
    }

    /**
     * isExchange marks zero-amount orders. Those and points orders show "支付成功", and all other
     * orders show "付款成功".
     */
    private fun successPay(isExchange: Boolean = false) {
        if(isExchange || prodSysType == 1) {
            ToastUtil.showToastShort("支付成功")
        }else{
            ToastUtil.showToastShort("付款成功")
        }
        // Group-buy orders post "close_prod". Other orders post "prod_buy_success" with the first
        // product's spec ID.
        val groupBuyID = OrderConfirmActivity.activityInfo?.groupBuyID
        if (groupBuyID != null && groupBuyID.isNotEmpty()) {
            EventBus.getDefault().post(EventEntity("close_prod", null))
        } else {
            EventBus.getDefault().post(EventEntity("prod_buy_success", prodList?.get(0)?.prodSpecsID))
        }

        mOrderBean?.prodSysType = prodSysType
        EventBus.getDefault().post(EventEntity("order_pay_success", orderID))
        if (prodSysType == 1) EventBus.getDefault().post(EventEntity("integral_order_pay_success", orderID))
        // Orders with a template go to PaySuccessActivity. If the user's authentication is
        // non-null and not 0 the screen just closes; otherwise authentication is set to 1 first.
        if (templateID > 0) {
            PaySuccessActivity.orderBean = mOrderBean
            PaySuccessActivity.start(mThis)
            if (NetDataManager.userInfoBean?.authentication != null) {
                val authentication = NetDataManager.userInfoBean?.authentication
                if (authentication != 0) {
                    finish()
                    return
                }
            }
            NetDataManager.userInfoBean?.authentication = 1
        } else {
            OrderPaySuccessActivity.orderBean = mOrderBean
            OrderPaySuccessActivity.start(mThis)
        }
        finish()
    }

    /**
     * Any failed or cancelled payment lands on the order list, where the already created order can
     * be paid later, and "order_create_success" is posted with the order ID.
     */
    private fun failedPay() {
        OrderListActivity.start(mThis, prodSysType == 1)
        finish()
        EventBus.getDefault().post(EventEntity("order_create_success", orderID))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Statics are cleared once the screen is finishing, so the next order does not reuse
        // these products.
        if (isFinishing) {
            totalAmount = null
            prodList = null
            prodDetail = null
            sProdList = null
        }
    }

    companion object {
        /**
         * Time of the last accepted launch. A second call within 800 ms of it is ignored.
         */
        private var lastTime = 0L
        /**
         * These statics carry the checkout input into the new activity. initData reads
         * totalAmount, prodDetail and sProdList, and onDestroy clears them once the screen is
         * finishing.
         */
        var totalAmount: String? = null
        var prodDetail: ProdDetailInfo? = null
        /**
         * Flash-sale or group-buy details. Replaced on each accepted start and read by initProd,
         * submit and successPay.
         */
        var activityInfo: ProdActivityInfo? = null

        var sProdList: ArrayList<OrderProductBean>? = null


        /**
         * Opens checkout only when the network is up, no launch happened in the last 800 ms, and
         * the user has a mobile number. Without a number it opens the bind-mobile screen instead.
         */
        fun start(context: Context, orderFrom: Int, activity: ProdActivityInfo?) {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                return
            }
            //防止重复点击
            val currentTime = System.currentTimeMillis()
            // abs makes the debounce work even if the clock went back.
            if (Math.abs(currentTime - lastTime) < 800L) {
                return
            }
            val mobile = NetDataManager.userInfoBean?.mobile
            if (!mobile.isNullOrEmpty()) {
                // lastTime is updated only when the screen is actually launched, so being sent to
                // bind the mobile number does not block the next attempt.
                lastTime = currentTime
                activityInfo = activity
                val intent = Intent(context, OrderConfirmActivity::class.java)
                intent.putExtra("arg", orderFrom)
                context.startActivity(intent)
            } else {
                BindMobileActivity.start(context, "1")
                ToastUtil.showToastShort("请先绑定手机号")
            }

        }
    }

    override fun getLayoutResId() = R.layout.activity_order_confirm
}
