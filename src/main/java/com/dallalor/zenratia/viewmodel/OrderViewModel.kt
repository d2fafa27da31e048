/*
 * Wraps each order, payment, logistics and integral-order request in a coroutine on
 * viewModelScope. Each public method builds its request parameters, then hands safeLaunch a block
 * and an onError handler, both built from helper objects that receive this view model. The view
 * model therefore shares its LiveData fields with those helpers, and screens observe the fields
 * rather than taking return values. Several methods do nothing at all unless loginState is true.
 * getOrderList can start getOrderPayReminder as a second, separate launch after its own block.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.util.SystemUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.bean.PostageBean
import com.dallalor.zenratia.bean.ScoreOrderDetailBean
import com.dallalor.zenratia.bean.WxPayBean
import com.dallalor.zenratia.bean.ZxPayInfo
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.OrderIntroEntity
import com.dallalor.zenratia.entity.OrderLogisticsBean
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.req.ReqCreateIntegralOrderBean
import com.dallalor.zenratia.entity.req.ReqCreateOrderBean
import com.dallalor.zenratia.entity.req.ReqFreeOrderBean
import com.dallalor.zenratia.entity.req.ReqOrderLogisticBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.OrderRepository
import com.dallalor.zenratia.net.safeLaunch

/**
 * Each request posts its result to its own LiveData, and most failures go to errorLiveData. A
 * prodSysType of 1 switches several calls to the integral (score) endpoints.
 */
class OrderViewModel : BaseViewModel() {

    val orderRepository = OrderRepository.getInstance()

    //请求错误
    val errorLiveData: MutableLiveData<LiveDataErrorBean> by lazy {
        // Created on first access through the lazy delegate, so every later reader, whether a
        // screen or a helper, gets this same instance.
        MutableLiveData<LiveDataErrorBean>()
    }

    //订单列表
    val orderListLiveData: MutableLiveData<PageDataEntity<OrderBean>> by lazy {
        MutableLiveData<PageDataEntity<OrderBean>>()
    }

    //关闭订单
    val closeOrderLiveData: MutableLiveData<Any> by lazy {
        MutableLiveData<Any>()
    }

    //0元创建订单
    val createFreeOrderLiveData: MutableLiveData<Any> by lazy {
        MutableLiveData<Any>()
    }

    //支付宝支付信息payInfo
    val alipayInfoLiveData: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    //花呗分期支付信息payInfo
    val hbfqInfoLiveData: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    //微信支付信息
    val wxPayInfoLiveData: MutableLiveData<WxPayBean> by lazy {
        MutableLiveData<WxPayBean>()
    }

    //订单详情
    val orderBeanLiveData: MutableLiveData<OrderBean> by lazy {
        MutableLiveData<OrderBean>()
    }

    //物流详情
    val logisticsLiveData: MutableLiveData<ArrayList<OrderLogisticsBean>> by lazy {
        MutableLiveData<ArrayList<OrderLogisticsBean>>()
    }

    //获取邮费
    val postageLiveData: MutableLiveData<PostageBean> by lazy {
        MutableLiveData<PostageBean>()
    }

    //获取扫码支付二维码信息
    val scanPayInfoLiveData: MutableLiveData<ZxPayInfo> by lazy {
        MutableLiveData<ZxPayInfo>()
    }

    //订单详情
    val orderIntroLiveData: MutableLiveData<OrderIntroEntity> by lazy {
        MutableLiveData<OrderIntroEntity>()
    }

    //创建订单
    val createOrderLiveData: MutableLiveData<OrderIntroEntity> by lazy {
        MutableLiveData<OrderIntroEntity>()
    }

    //创建赠送优惠券订单
    val couponExchangeProdsLiveData: MutableLiveData<Any> by lazy {
        MutableLiveData<Any>()
    }

    //未支付消息弹框
    val orderPayTipLiveData: MutableLiveData<OrderBean> by lazy {
        MutableLiveData<OrderBean>()
    }

    //积分订单详情
    val scoreOrderDetailLiveData: MutableLiveData<ScoreOrderDetailBean> by lazy {
        MutableLiveData<ScoreOrderDetailBean>()
    }

    /**
     * prodSpecsID may be null and is copied into the request as is, with no empty-string check of
     * the kind couponExchangeProds makes.
     */
    fun createFreeOrder(prodBasicID : String, prodSpecsID : String?) {
        val reqBean = ReqFreeOrderBean()
        reqBean.prodBasicID = prodBasicID
        reqBean.prodSpecsID = prodSpecsID

        // Only a tag is given here, while createOrder also passes its request bean after the tag.
        viewModelScope.safeLaunch("createFreeOrder") {
            block = { CreateFreeOrderCoroutine(this@OrderViewModel, reqBean).run() }
            onError = CreateFreeOrderErrorHandler(this@OrderViewModel)
        }
    }

    /**
     * The caller picks the endpoint path, so one method serves more than one kind of order
     * creation.
     */
    fun createOrder(path: String, reqBean : ReqCreateOrderBean) {

        viewModelScope.safeLaunch("createOrder", reqBean) {
            block = { CreateOrderCoroutine(this@OrderViewModel, path, reqBean).run() }
            onError = CreateOrderErrorHandler(this@OrderViewModel)
        }
    }

    fun couponExchangeProds(couponID: String, couponUsingID: String?) {
        val map = NetPkgUtil.generateMap()
        // orderDevice is "2" on a device SystemUtil reports as a pad and "1" on any other, so a
        // phone sends "1".
        map["orderDevice"] = if (SystemUtil.isPadDevice()) "2" else "1"
        map["couponID"] = couponID
        // An empty couponUsingID is treated like null and the key is left out, so with "" the map
        // holds only orderDevice and couponID plus whatever generateMap supplied.
        if (null != couponUsingID && couponUsingID.isNotEmpty())
            map["couponUsingID"] = couponUsingID

        viewModelScope.safeLaunch("couponExchangeProds", map) {
            block = { CouponExchangeProdsCoroutine(this@OrderViewModel, map).run() }
            onError = CouponExchangeProdsErrorHandler(this@OrderViewModel)
        }
    }

    fun getOrderList(clientOrderStatus: String, page: Int, isIntegralProd: Boolean) {
        val map = NetPkgUtil.generateMap()
        map["clientOrderStatus"] = clientOrderStatus
        // generatePageParams writes the page number and PAGE_SIZE into the same map that is later
        // given to safeLaunch.
        NetPkgUtil.generatePageParams(map, page, PAGE_SIZE)

        viewModelScope.safeLaunch("getOrderList", map, {
            // GetOrderListSetup is applied to the builder first and sets its block. That block is
            // copied into listBlock before block is replaced. Without the copy, the new lambda
            // would call itself instead of the list request. For example, with status "w", page 1
            // and a logged-in user, the list loads first and then the reminder runs. With page 2,
            // or with status other than "w", only the list runs.
            GetOrderListSetup(isIntegralProd, this@OrderViewModel, clientOrderStatus, page, map)(this)
            val listBlock = block
            block = {
                listBlock()
                // After a loaded first page of unpaid orders, the pay reminder is fetched too.
                if (loginState && clientOrderStatus == "w" && page == 1) {
                    // This starts its own coroutine with its own tag and handler, and it checks
                    // loginState a second time.
                    getOrderPayReminder()
                }
            }
        })
    }

    /**
     * showToast decides whether a failure reaches errorLiveData. prodSysType 1 closes an integral
     * order.
     */
    fun closeOrder(orderID: String, showToast: Boolean = false, prodSysType: Int = 0) {
        val params = NetPkgUtil.generateMap()
        params["orderID"] = orderID

        // Unlike most methods here, no tag or parameters are passed to safeLaunch.
        viewModelScope.safeLaunch {
            block = { CloseOrderCoroutine(this@OrderViewModel, params, prodSysType, orderID, showToast).run() }
            // The same showToast flag goes to both the block and the error handler, so the caller
            // controls on both paths whether the failure is surfaced.
            onError = CloseOrderErrorHandler(showToast, this@OrderViewModel)
        }
    }

    fun getAlipayInfo(orderID: String, prodSysType: Int = 0) {
        val params = NetPkgUtil.generateMap()
        params["orderID"] = orderID
        // Every payment-info request sets type to "app" next to orderID.
        params["type"] = "app"

        viewModelScope.safeLaunch {
            block = { GetAlipayInfoRequest(this@OrderViewModel, params, prodSysType)() }
            onError = { GetAlipayInfoErrorHandler(this@OrderViewModel)(it) }
        }
    }

    /**
     * Takes no prodSysType, so an integral order has no separate path through this method.
     */
    fun getHbfqPayInfo(orderID: String, hbfqNum: String, hbfqBearer: String) {
        val params = NetPkgUtil.generateMap()
        params["orderID"] = orderID
        params["hbfqNum"] = hbfqNum
        params["hbfqBearer"] = hbfqBearer
        params["type"] = "app"

        viewModelScope.safeLaunch {
            block = { GetHbfqPayInfoRequest(this@OrderViewModel, params)() }
            onError = { GetHbfqPayInfoErrorHandler(this@OrderViewModel)(it) }
        }
    }

    fun getWxPayInfo(orderID: String, prodSysType: Int = 0) {
        val params = NetPkgUtil.generateMap()
        params["orderID"] = orderID
        params["type"] = "app"

        viewModelScope.safeLaunch {
            // The block calls a member function of this view model directly, not a helper object
            // as most other methods do.
            block = { requestWxPayInfo(params, prodSysType) }
            onError = WxPayInfoErrorHandler(this@OrderViewModel)
        }
    }

    fun updateOrderRecvAddress(params: ReqOrderLogisticBean, prodSysType: Int = 0) {
        viewModelScope.safeLaunch {
            // params is the same ReqOrderLogisticBean type that getPostage takes, passed here
            // unchanged along with prodSysType.
            block = { changeOrderRecvAddress(params, prodSysType) }
            onError = UpdateOrderRecvAddressErrorHandler(this@OrderViewModel)
        }
    }
    /**
     * 获取订单详情
     */
    fun getOrder(orderID: String) {
        // The map holds only orderID, with no type key, unlike getOrderIntro for the same orderID.
        val params = NetPkgUtil.generateMap()
        params["orderID"] = orderID

        viewModelScope.safeLaunch {
            block = { GetOrderRequest(this@OrderViewModel, params)() }
            onError = { GetOrderErrorHandler(this@OrderViewModel)(it) }
        }
    }

    fun getLogistics(orderID: String, prodSysType: Int = 0) {
        val map = NetPkgUtil.generateMap()
        map["orderID"] = orderID

        viewModelScope.safeLaunch("getLogistics", map) {
            block = { GetLogisticsRequest(this@OrderViewModel, map, prodSysType)() }
            onError = { GetLogisticsErrorHandler(this@OrderViewModel)(it) }
        }
    }

    fun getPostage(bean: ReqOrderLogisticBean, prodSysType: Int) {
        // When the user is logged out, nothing is launched, postageLiveData is left unchanged and
        // errorLiveData gets nothing.
        if (loginState) {

            viewModelScope.safeLaunch("getPostage", bean) {
                // An object is assigned here, not a lambda, so GetPostageBlock must itself have
                // the function type that block expects. The same holds for the Block and OnError
                // objects below.
                block = GetPostageBlock(this@OrderViewModel, bean, prodSysType)
                // Failures are ignored, so postageLiveData keeps its last value.
                onError = GetPostageOnError
            }
        }
    }

    fun getScanPayInfo(orderID: String) {
        // Logged-out calls are dropped silently, the same as in getPostage.
        if (loginState) {
            val map = NetPkgUtil.generateMap()
            map["orderID"] = orderID
            map["type"] = "app"

            viewModelScope.safeLaunch("getScanPayInfo", map) {
                block = GetScanPayInfoBlock(this@OrderViewModel, map)
                onError = GetScanPayInfoOnError(this@OrderViewModel)
            }
        }
    }

    /**
     * orderIntroLiveData carries the same entity type as createOrderLiveData, but this method only
     * reads an existing order.
     */
    fun getOrderIntro(orderID: String) {
        if (loginState) {

            val map = NetPkgUtil.generateMap()
            map["orderID"] = orderID
            map["type"] = "app"

            viewModelScope.safeLaunch("getOrderIntro", map) {
                block = GetOrderIntroBlock(this@OrderViewModel, map)
                onError = GetOrderIntroOnError(this@OrderViewModel)
            }
        }
    }

    /**
     * It is public and is also called from getOrderList after a first page of unpaid orders.
     */
    fun getOrderPayReminder() {
        if (loginState) {

            viewModelScope.safeLaunch("getOrderPayReminder") {
                block = GetOrderPayReminderBlock(this@OrderViewModel)
                onError = GetOrderPayReminderOnError(this@OrderViewModel)
            }
        }
    }

    /**
     * Only the tag reaches safeLaunch, and the bean is captured in the block instead.
     */
    fun createIntegralOrder(bean: ReqCreateIntegralOrderBean) {
        if (loginState) {

            viewModelScope.safeLaunch("createIntegralOrder") {
                block = { CreateIntegralOrderCoroutine(this@OrderViewModel, bean).run() }
                onError = CreateIntegralOrderErrorHandler(this@OrderViewModel)
            }
        }
    }

    /**
     * ID is captured as is, with no map built and no type key added.
     */
    fun getIntegralOrderDetail(ID: String) {
        if (loginState) {

            viewModelScope.safeLaunch("getIntegralOrderDetail") {
                block = { GetIntegralOrderDetailRequest(this@OrderViewModel, ID)() }
                onError = { GetIntegralOrderDetailErrorHandler(this@OrderViewModel)(it) }
            }
        }
    }

}
