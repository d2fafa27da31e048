/*
 * Wraps the app's order, payment, logistics, postage and coupon network calls in suspend
 * functions, each of which moves its call onto Dispatchers.IO so callers on the main thread can
 * simply await the result. Every method hands its arguments to one OrderService and returns that
 * service's response unchanged, with no caching, retries or mapping. Methods that take prodSysType
 * send the request to an integral (score) order endpoint when the value is 1 and to the regular
 * endpoint otherwise. The companion exposes one shared instance, and the methods need no
 * particular call order.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.bean.PostageBean
import com.dallalor.zenratia.bean.ScoreOrderDetailBean
import com.dallalor.zenratia.bean.WxPayBean
import com.dallalor.zenratia.bean.ZxPayInfo
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.OrderIntroEntity
import com.dallalor.zenratia.entity.OrderLogisticsBean
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.entity.UserCouponCountBean
import com.dallalor.zenratia.entity.req.ReqCreateIntegralOrderBean
import com.dallalor.zenratia.entity.req.ReqCreateOrderBean
import com.dallalor.zenratia.entity.req.ReqFreeOrderBean
import com.dallalor.zenratia.entity.req.ReqOrderLogisticBean
import com.dallalor.zenratia.net.RetrofitUserManager
import com.dallalor.zenratia.net.service.OrderService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OrderRepository {
    /**
     * Read once when an OrderRepository is built, so every instance keeps whatever service
     * RetrofitUserManager held at that moment, and all methods share it.
     */
    private val orderService: OrderService = RetrofitUserManager.orderService

    /**
     * describe： 0元免费下单
     */
    suspend fun createFreeOrder(bean: ReqFreeOrderBean): BaseEntity<Any> =
        withContext(Dispatchers.IO) {
            orderService.createFreeOrder(bean)
        }

    /**
     * describe： 下单
     */
    suspend fun createOrder(
        path: String,
        bean: ReqCreateOrderBean
    ): BaseEntity<OrderIntroEntity> =
        withContext(Dispatchers.IO) {
            // The path is joined directly onto a fixed base ending in "/", with nothing trimmed or
            // added, so "order/create" gives ".../order/create" but "/order/create" gives a double
            // slash.
            orderService.createOrder("https://sale-api.example/" + path, bean)
        }

    suspend fun couponExchangeProds(params: Map<String, String>): BaseEntity<Any> =
        withContext(Dispatchers.IO) {
            orderService.couponExchangeProds(params)
        }

    /**
     * describe：获取资料订单列表
     *
     */
    suspend fun getOrderList(params: Map<String, String>): BaseEntity<PageDataEntity<OrderBean>> =
        withContext(Dispatchers.IO) {
            orderService.getOrderList(params)
        }

    /**
     * The service takes these arguments in a different order (page, size, then status), so a
     * change to either signature must keep this mapping in step.
     */
    suspend fun getIntegralOrderList(clientOrderStatus: String,page: Int,size: Int): BaseEntity<PageDataEntity<OrderBean>> =
        withContext(Dispatchers.IO) {
            orderService.getIntegralOrderList(page,size,clientOrderStatus)
        }

    /**
     * describe：关闭资料订单
     *
     */
    suspend fun closeOrder(params: Map<String, String>,prodSysType: Int): BaseEntity<Any> =
        withContext(Dispatchers.IO) {
            // Only the exact value 1 picks the integral endpoint; 0, 2 or any other number falls
            // through to the regular order endpoint.
            if (prodSysType == 1){
                orderService.closeIntegralOrder(params)
            }else{
                orderService.closeOrder(params)
            }
        }

    /**
     * describe：获取支付宝参数
     */
    suspend fun getAlipayInfo(params: Map<String, String>,prodSysType: Int): BaseEntity<String> =
        withContext(Dispatchers.IO) {
            // The same prodSysType rule applies: 1 requests integral Alipay parameters, and any
            // other value requests the regular ones.
            if (prodSysType == 1){
                orderService.getIntegralAlipayInfo(params)
            }else{
                orderService.getAlipayInfo(params)
            }
        }

    suspend fun getHbfqPayInfo(params: Map<String, String>): BaseEntity<String> =
        withContext(Dispatchers.IO) {
            orderService.getHbfqPayInfo(params)
        }

    /**
     * describe：获取微信支付参数
     */
    suspend fun getWxPayInfo(params: Map<String, String>,prodSysType: Int): BaseEntity<WxPayBean> =
        withContext(Dispatchers.IO) {
            // With prodSysType 1 the integral WeChat Pay endpoint is used; any other value uses
            // the regular one, and both return a WxPayBean.
            if (prodSysType == 1){
                orderService.getIntegralWxPayInfo(params)
            }else{
                orderService.getWxPayInfo(params)
            }
        }

    /**
     * describe：微信扫码支付
     */
    suspend fun getScanPayInfo(params: Map<String, String>): BaseEntity<ZxPayInfo> =
        withContext(Dispatchers.IO) {
            orderService.getScanPayInfo(params)
        }

    /**
     * describe：获取订单详情
     */
    suspend fun getOrder(params: Map<String, String>): BaseEntity<OrderBean> =
        withContext(Dispatchers.IO) {
            orderService.getOrder(params)
        }

    /**
     * describe：订单物流信息
     */
    suspend fun getLogistics(
        params: Map<String, String>,prodSysType: Int
    ): RespArrDataEntity<OrderLogisticsBean> =
        withContext(Dispatchers.IO) {
            // Unlike most methods here, both branches return a RespArrDataEntity rather than a
            // BaseEntity, so callers unwrap logistics data differently.
            if (prodSysType == 1){
                orderService.getIntegralLogistics(params)
            }else{
                orderService.getLogistics(params)
            }
        }

    /**
     * describe：根据地址 计算运费
     */
    suspend fun getPostage(bean: ReqOrderLogisticBean,prodSysType: Int): BaseEntity<PostageBean> =
        withContext(Dispatchers.IO) {
            // Postage for integral orders comes from its own endpoint; the request bean is passed
            // to either branch unchanged.
            if (prodSysType == 1){
                orderService.getIntegralPostage(bean)
            }else{
                orderService.getPostage(bean)
            }
        }

    /**
     * describe：修改订单的地址
     */
    suspend fun changeOrderAddressByOrder(params: ReqOrderLogisticBean,prodSysType: Int): BaseEntity<Any> =
        withContext(Dispatchers.IO) {
            // For integral orders the address change goes to the score-order endpoint; every other
            // prodSysType uses the by-order endpoint.
            if (prodSysType == 1){
                orderService.changeScoreOrderAddress(params)
            }else{
                orderService.changeOrderAddressByOrder(params)
            }
        }

    /**
     * describe：获取用户订单状态信息
     */
    suspend fun getOrderIntro(params: Map<String, String>): BaseEntity<OrderIntroEntity> =
        withContext(Dispatchers.IO) {
            orderService.getOrderIntro(params)
        }

    /**
     * describe：待支付提示
     *
     */
    suspend fun getOrderPayReminder(): BaseEntity<OrderBean> {
        // Written with a block body and an explicit return, but it behaves the same as the
        // expression-bodied methods.
        return withContext(Dispatchers.IO) {
            orderService.getOrderPayReminder()
        }
    }

    /**
     * describe：下积分单
     */
    suspend fun createIntegralOrder(bean: ReqCreateIntegralOrderBean): BaseEntity<OrderIntroEntity> =
        withContext(Dispatchers.IO) {
            orderService.createIntegralOrder(bean)
        }

    /**
     * describe：积分兑换记录详情
     */
    suspend fun getIntegralOrderDetail(id: String): BaseEntity<ScoreOrderDetailBean> =
        withContext(Dispatchers.IO) {
            // The id is passed straight through with no checks, so an empty id still reaches the
            // service.
            orderService.getIntegralOrderDetail(id)
        }

    /**
     * describe：获取优惠劵数量
     */
    suspend fun getCouponNumbers(): BaseEntity<UserCouponCountBean> =
        withContext(Dispatchers.IO) {
            orderService.getCouponNumbers()
        }

    companion object {
        /**
         * Created eagerly when the companion object initializes and shared by every caller of
         * instance or getInstance.
         */
        val instance: OrderRepository = OrderRepository()
        /**
         * The instance property already compiles to a JVM getter named getInstance, so this
         * function is renamed to instanceOf to avoid a signature clash; Java callers see both
         * names.
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }
}
