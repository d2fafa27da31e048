/*
 * Asks the user repository whether the saved phone number is on the type 16 whitelist and caches
 * the returned verify value in disablePaperWaterMark, so later calls skip the request.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.SharePreferencesUtil

/**
 * 试卷水印请求
 */
suspend fun reqPaperWaterMark(){
    try {
        if(disablePaperWaterMark!=null){
            // 已经判断过了，不继续
            return
        }
        val phone = SharePreferencesUtil.getString("phone")
        // With no phone, or an empty one, nothing is requested and the flag stays unset.
        if(null != phone && phone.isNotEmpty()) {
            // 有手机号的情况下才请求
            val param = NetPkgUtil.generateMap()
            param["type"] = "16"
            param["targetKeyword"] = phone//比对内容
            //请求接口
            val res = NetDataManager.userRepository?.verifyWhiteList(param)
            if (res!!.isSuccess && res.data != null) {
                // 成功并且有数据，取出数据。
                disablePaperWaterMark = res.data?.verify
            }
        }
    }catch (e : Exception){
    }
}
