/*
 * Loads an integral order's detail by id, copies its values into the order-level fields, and
 * publishes it to scoreOrderDetailLiveData. The bean gets orderID and orderCode from ID and code,
 * prodSysType set to 1, a formatted payment text, and receiver fields read from logisticData. Its
 * first order line's values are copied onto that line's product info.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * 获取积分订单详情
 */
internal class GetIntegralOrderDetailRequest(
    private val viewModel: OrderViewModel,
    private val id: String
) {

    suspend operator fun invoke() {
        val entity = viewModel.orderRepository.getIntegralOrderDetail(id)
        if (entity.isSuccess()) {
            try {
                // A null data skips all reshaping but is still published as null below.
                entity.data?.let {scoreOrderDetailBean ->
                    scoreOrderDetailBean.orderID = scoreOrderDetailBean.ID
                    scoreOrderDetailBean.orderCode = scoreOrderDetailBean.code
                    scoreOrderDetailBean.prodSysType = 1
                    //设置订单支付类型描述文本
                    scoreOrderDetailBean.paymentText = AppUtil.formatPaymentText(scoreOrderDetailBean.payment)

                    //积分订单物流信息格式有两种，均处理为 JsonObject对象
                    val logisticData = scoreOrderDetailBean.logisticData
                    // Null or empty logisticData leaves the receiver fields as they were.
                    if (logisticData != null && logisticData.isNotEmpty()) {
                        try {
                            // logisticData is either one object or an array, and only an array's
                            // first element is used. "[]", a non-object first element or any other
                            // leading character gives null, which sets the three receiver fields
                            // to null. Malformed JSON throws and is caught, leaving the fields
                            // unchanged.
                            val logisticsDataObject: JSONObject? = if (logisticData.startsWith("{")) {
                                JSONObject(logisticData)
                            } else if (logisticData.startsWith("[")) {
                                val jsonArray = JSONArray(logisticData)
                                if (jsonArray.length() > 0) {
                                    jsonArray.optJSONObject(0)
                                } else null
                            } else null
                            // optString gives an empty string rather than null when a key is
                            // missing.
                            scoreOrderDetailBean.receiveName = logisticsDataObject?.optString("receiveName")
                            scoreOrderDetailBean.receiveTelephone = logisticsDataObject?.optString("receiveTelephone")
                            scoreOrderDetailBean.receiveFullAddress = logisticsDataObject?.optString("receiveFullAddress")
                        } catch (e: Exception) {
                            //物流信息解析失败时保留原有收货信息
                        }
                    }

                    //设置商品关联的订单信息
                    scoreOrderDetailBean.orderDetails?.let { orderDetailList ->
                        if (orderDetailList.isNotEmpty()) {
                            // Only the first order line is used; a null entry or one without
                            // productInfo skips the copy.
                            val orderDetailBean = orderDetailList[0]
                            orderDetailBean?.productInfo?.let {others ->
                                //放置积分订单的支付积分
                                others.integral = orderDetailList[0].integralNum
                                //放置订单中的商品金额
                                others.amount = orderDetailList[0].prodAmount
                                // Uses the same value 1 set on the order above, and the product's
                                // own ID becomes its basic id.
                                others.prodSysType = 1
                                others.prodBasicID = others.ID
                                others.prodSpecsID = orderDetailList[0].prodSpecsID
                            }

                        }
                    }

                }
                // Publishing after the reshaping means observers see the filled-in fields.
                viewModel.scoreOrderDetailLiveData.value = entity.data
            }catch (e: Exception){
                //捕获liveData处理异常，避免造成程序崩溃
                viewModel.processRuntimeException(e)
            }
        } else {
            // Unlike the other order requests, no toast is shown on failure.
            viewModel.errorLiveData.value = LiveDataErrorBean("getIntegralOrderDetail",entity)
        }
    }

}
