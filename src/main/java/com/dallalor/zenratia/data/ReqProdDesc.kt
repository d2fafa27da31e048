/*
 * Fetches a protocol entry, stores its content as margin-free HTML in prodDesc, then clears
 * reqProdDescIng whether or not that succeeded.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.util.AppUtil

/**
 * 请求产品描述
 */
suspend fun reqProdDesc(){
    try{
        var result = NetDataManager.publicRepository?.getProtocolInfo("P20230630e72c51")
        if (result?.isSuccess==true) {
            NetDataManager.prodDesc = AppUtil.getNoMarginHtmlData(result.data!!.content)
        }
    }catch (e :Exception){
    }
    NetDataManager.reqProdDescIng = false
}
