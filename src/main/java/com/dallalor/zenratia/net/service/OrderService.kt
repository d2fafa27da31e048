/*
 * Declares the Retrofit suspend endpoints for two order families: regular orders and 学币 (integral)
 * orders. Each family has its own calls for pay info, logistics, address change, postage and
 * closing. Most requests post a string map or a typed request bean, and most replies come wrapped
 * in BaseEntity or RespArrDataEntity. Relative paths resolve against the client's base URL, except
 * createOrder, whose caller passes the full URL.
 */
package com.dallalor.zenratia.net.service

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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 订单接口
 * **/
interface OrderService {

    /**
     * 订单列表
     * **/
    @POST("client/order/list")
    suspend fun getOrderList(@Body p:Map<String,String>):BaseEntity<PageDataEntity<OrderBean>>

    /**
     * Reads one order by GET, with the identifying values sent as query parameters rather than a
     * body. The reply reuses OrderBean, the same bean as the list items.
     */
    @GET("client/order/detail")
    suspend fun getOrder(@QueryMap p:Map<String,String>):BaseEntity<OrderBean>

    /**
     * 创建订单
     * 含免费、付费
     * **/
    @POST
    suspend fun createOrder(@Url url:String,@Body p:ReqCreateOrderBean):BaseEntity<OrderIntroEntity>


    /**
     * 支付宝APP支付信息获取
     * **/
    @POST("client/order/pay/alipay")
    suspend fun getAlipayInfo(@Body p:Map<String,String>):BaseEntity<String>

    /**
     * 微信APP支付信息获取
     * **/
    @POST("client/order/pay/wechat")
    suspend fun getWxPayInfo(@Body p:Map<String,String>):BaseEntity<WxPayBean>

    /**
     * 扫码支付信息获取
     * **/
    @POST("client/order/pay/native")
    suspend fun getScanPayInfo(@Body p:Map<String,String>):BaseEntity<ZxPayInfo>


    /**
     * 花呗分期支付订单
     */
    @POST("client/order/pay/hbfq")
    suspend fun getHbfqPayInfo(@Body p:Map<String,String>):BaseEntity<String>

    /**
     * Posts a typed ReqFreeOrderBean to the create/free path. The payload is declared Any, so no
     * typed result is bound from the response.
     */
    @POST("client/order/create/free")
    suspend fun createFreeOrder(@Body p: ReqFreeOrderBean): BaseEntity<Any>

    /**
     * Posts a plain string map to the create/exchange path and, as with the free order, leaves the
     * payload untyped.
     */
    @POST("client/order/create/exchange")
    suspend fun couponExchangeProds(@Body p: Map<String, String>):BaseEntity<Any>


    /**
     * Closes a regular order from a string-map body. Integral orders are closed through
     * closeIntegralOrder instead.
     */
    @POST("client/order/close")
    suspend fun closeOrder(@Body p: Map<String, String>): BaseEntity<Any>

    /**
     * 获取物流
     * **/
    @POST("client/order/logistic")
    suspend fun getLogistics(@Body p:Map<String,String>):RespArrDataEntity<OrderLogisticsBean>

    /**
     * 更换订单地址
     * **/
    @POST("client/order/logistic/update")
    suspend fun changeOrderAddressByOrder(@Body p:ReqOrderLogisticBean):BaseEntity<Any>

    /**
     * Takes the same ReqOrderLogisticBean as changeOrderAddressByOrder and returns the freight as
     * PostageBean. The integral-order counterpart is getIntegralPostage.
     */
    @POST("client/order/logistic/count")
    suspend fun getPostage(@Body p:ReqOrderLogisticBean):BaseEntity<PostageBean>

    /**
     * 学币订单列表
     * **/
    @GET("client/integral/order/list/{page}-{size}-{status}")
    suspend fun getIntegralOrderList(@Path("page") page:Int, @Path("size") size:Int,@Path("status") status:String):BaseEntity<PageDataEntity<OrderBean>>

    /**
     * 学币微信支付信息获取
     * **/
    @POST("client/integral/order/pay/wechat")
    suspend fun getIntegralWxPayInfo(@Body p:Map<String,String>):BaseEntity<WxPayBean>

    /**
     * 学币支付宝支付信息获取
     * **/
    @POST("client/integral/order/pay/alipay")
    suspend fun getIntegralAlipayInfo(@Body p:Map<String,String>):BaseEntity<String>

    /**
     * 创建学币订单
     * **/
    @POST("client/integral/order/create")
    suspend fun createIntegralOrder(@Body p:ReqCreateIntegralOrderBean):BaseEntity<OrderIntroEntity>

    /**
     * 获取学币订单详情
     * **/
    @GET("client/integral/order/detail/{ID}")
    suspend fun getIntegralOrderDetail(@Path("ID") id:String):BaseEntity<ScoreOrderDetailBean>

    /**
     * 获取学币订单快递信息
     * **/
    @POST("client/integral/order/getLogistic")
    suspend fun getIntegralLogistics(@Body p:Map<String,String>):RespArrDataEntity<OrderLogisticsBean>

    /**
     * 学币订单更换订单地址
     * **/
    @POST("client/integral/order/logistic/update")
    suspend fun changeScoreOrderAddress(@Body p:ReqOrderLogisticBean):BaseEntity<Any>

    /***
     * 获取学币订单运费
     */
    @POST("client/integral/order/logistic/count")
    suspend fun getIntegralPostage(@Body p: ReqOrderLogisticBean):BaseEntity<PostageBean>

    /**
     * 关闭学币订单
     */
    @POST("client/integral/order/close")
    suspend fun closeIntegralOrder(@Body p: Map<String, String>):BaseEntity<Any>

    /**
     * 检查订单分期资格
     */
    @POST("client/order/byStages/reminder")
    suspend fun getOrderPayReminder():BaseEntity<OrderBean>

    /**
     * 获取订单页基本信息
     */
    @GET("client/order/info")
    suspend fun getOrderIntro(@QueryMap p: Map<String, String>):BaseEntity<OrderIntroEntity>

    /**
     * Takes no arguments, so the request holds only the fixed coupons/getNum path. The counts come
     * back as UserCouponCountBean.
     */
    @GET("client/coupons/getNum")
    suspend fun getCouponNumbers():BaseEntity<UserCouponCountBean>
}
