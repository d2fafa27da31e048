/*
 * Asks the repository to change an order's receiving address. On success it posts an
 * "update_order_recv_addr" event carrying the request params over EventBus. Otherwise it shows the
 * response message and code and reports the failure.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqOrderLogisticBean
import com.dallalor.zenratia.util.AppUtil

import org.greenrobot.eventbus.EventBus

/**
 * 修改收货地址
 */
suspend fun OrderViewModel.changeOrderRecvAddress(params: ReqOrderLogisticBean, prodSysType: Int) {
    val entity = orderRepository.changeOrderAddressByOrder(params, prodSysType)
    if (entity.isSuccess()) {
        // 通知收货地址已修改
        EventBus.getDefault().post(EventEntity("update_order_recv_addr", params))
    } else {
        AppUtil.showRespMsgAndCode(entity)
        // Setting value directly means this must run on the main thread, as LiveData requires.
        errorLiveData.value = LiveDataErrorBean("updateOrderRecvAddress", entity)
    }
}
