/*
 * Fetches product-center tabs and serializes them to JSON with Gson, then stores and publishes
 * them only when that JSON differs from the last saved string; an unsuccessful response posts an
 * error without a toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

suspend fun ProductsViewModel.getProdCenterTabBlock(area: String, proj: String) {
    val response = repository.getProdCenterTab(area, proj)
    if (response.isSuccess) {//return data is success
        val data = response.data
        val tabJson = NetPkgUtil.gson.toJson(data)
        // Comparing the serialized JSON skips redundant saves and LiveData updates; prodTabStr is
        // set last so it matches the value just written to PROD_TAB.
        if (tabJson != this.prodTabStr) {
            LogUtil.writeDebug("存入tab")
            SharePreferencesUtil.saveString("PROD_TAB", tabJson)
            prodCenterTabLiveData.value = data
            this.prodTabStr = tabJson
        } else {
            LogUtil.writeDebug("tab数据相同")
        }
    } else {//return data is fail
        errorLiveData.value = LiveDataErrorBean("getProdCenterTab", response)
    }
}
