/*
 * Fetches a page of group-buy products, removes expired entries from the response list in place,
 * and publishes the response to groupbuyProdsLiveData; failures go to errorLiveData with no toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.util.AppUtil

suspend fun ProductsViewModel.fetchGroupbuyProducts(proj: String, area: String, page: Int, size: Int) {
    val response = repository.getGroupbuyProducts(proj, area, page, size)
    if (response.isSuccess()) {
        try {
            // A null data body throws here, and the catch below hands the exception to
            // processRuntimeException.
            val list = response.data!!.data
            val currentDateTimeMillis = AppUtil.getServerTime()
            //过滤掉结束时间小于当前时间的商品
            for (i in list.size - 1 downTo 0) {
                var prod: ProdIntroEntity = list[i]
                val prodEndTimeMillis = TimeUtil.date2TimeStamp(prod.endTime)
                // An entry is removed once server time passes its end minus 2000 ms; an end time
                // that parses to zero or less keeps it.
                if (prodEndTimeMillis > 0 && (currentDateTimeMillis > prodEndTimeMillis - 2000)) {
                    LogUtil.writeDebug("移除" + prod.prodName + "，过期时间:" + prod.endTime)
                    list.removeAt(i)
                }
            }
            groupbuyProdsLiveData.value = response.data  //团购商品
        } catch (ex: Exception) {
            processRuntimeException(ex)
        }
    } else {
        errorLiveData.value = LiveDataErrorBean("getGroupbuyProducts", response)
    }
}
