/*
 * Fetches a page of flash-sale products, removes expired ones from the response list in place, and
 * publishes the whole response; a failed response goes to errorLiveData with no toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.util.AppUtil

suspend fun ProductsViewModel.fetchFlashSaleProducts(
    proj: String,
    area: String,
    type: Int,
    page: Int,
    size: Int
) {
    val response = repository.getFlashSaleProducts(proj, area, type, page, size)
    if (response.isSuccess()) {
        try {
            val list = response.data!!.data
            val currentDateTimeMillis = AppUtil.getServerTime()
            //过滤掉结束时间小于当前时间的商品
            for (i in list.size - 1 downTo 0) {
                var prod: ProdIntroEntity = list[i]
                val prodEndTimeMillis = TimeUtil.date2TimeStamp(prod.endTime)
                // Items whose end time parses to zero or less are kept; the rest are dropped once
                // server time is within 2000 ms of the end, e.g. end 10000 and now 8500 gives 8500
                // > 8000, so the item is removed.
                if (prodEndTimeMillis > 0 && (currentDateTimeMillis > prodEndTimeMillis - 2000)) {
                    LogUtil.writeDebug("移除" + prod.prodName + "，过期时间:" + prod.endTime)
                    list.removeAt(i)
                }
            }
            flashSaleProdsLiveData.value =
                response.data  //秒杀商品
        } catch (ex: Exception) {
            processRuntimeException(ex)
        }
    } else {
        errorLiveData.value = LiveDataErrorBean("getFlashSaleProducts", response)
    }
}
