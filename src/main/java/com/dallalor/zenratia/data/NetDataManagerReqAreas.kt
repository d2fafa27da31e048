/*
 * Loads the area list for NetDataManager and keeps it in the areas, areaStr and areaSuccess fields
 * and in shared preferences under "province". A successful response replaces areas, and its Gson
 * JSON is saved only when it differs from the cached areaStr. When areas ends up null or empty,
 * whether from a failed response, a caught exception or an empty payload, a built-in JSON list is
 * parsed and saved instead. An "init_data_complete" event is then posted on the default EventBus.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SPNetDataUtil
import org.greenrobot.eventbus.EventBus

internal suspend fun NetDataManager.reqAreas() {
    try {
        val response = productsRepository.getAreas()
        if (response.isSuccess()) {
            areaSuccess = true
            // response.data may itself be null or empty; the fallback block below then handles
            // that case.
            areas = response.data
            val areasString = NetPkgUtil.gson.toJson(areas)
            // Comparing with the cached areaStr skips the preference write when the server list is
            // unchanged.
            if (areasString != areaStr) {
                areaStr = areasString
                SPNetDataUtil.saveString("province", areasString)
            }
        } else {
            if (areas?.isEmpty() ?: true) {

            }
        }
    } catch (e: Exception) {
        if (areas?.isEmpty() ?: true) {

        }
    }
    // This check sits after the try/catch so failures and empty successes all reach it, while an
    // earlier non-empty list is kept as it is.
    if (areas?.isEmpty() ?: true) {
        // 没有地区数据时，使用预置的地区数据
        areaSuccess = true
        areaStr =
            "[{\"ID\":4423,\"districtName\":\"云南\"},{\"ID\":4420,\"districtName\":\"重庆\"},{\"ID\":4422,\"districtName\":\"贵州\"},{\"ID\":4421,\"districtName\":\"四川\"},{\"ID\":4413,\"districtName\":\"山东\"},{\"ID\":4412,\"districtName\":\"江西\"},{\"ID\":4416,\"districtName\":\"湖南\"},{\"ID\":4429,\"districtName\":\"新疆\"},{\"ID\":4414,\"districtName\":\"河南\"},{\"ID\":4401,\"districtName\":\"河北\"},{\"ID\":4411,\"districtName\":\"福建\"},{\"ID\":4425,\"districtName\":\"陕西\"},{\"ID\":4408,\"districtName\":\"江苏\"},{\"ID\":4409,\"districtName\":\"浙江\"},{\"ID\":4402,\"districtName\":\"山西\"},{\"ID\":4410,\"districtName\":\"安徽\"},{\"ID\":4400,\"districtName\":\"天津\"},{\"ID\":4415,\"districtName\":\"湖北\"},{\"ID\":4404,\"districtName\":\"辽宁\"},{\"ID\":4417,\"districtName\":\"广东\"},{\"ID\":4418,\"districtName\":\"广西\"},{\"ID\":4426,\"districtName\":\"甘肃\"},{\"ID\":4428,\"districtName\":\"宁夏\"},{\"ID\":4419,\"districtName\":\"海南\"},{\"ID\":4405,\"districtName\":\"吉林\"},{\"ID\":4406,\"districtName\":\"黑龙江\"},{\"ID\":4403,\"districtName\":\"内蒙古\"},{\"ID\":4399,\"districtName\":\"北京\"},{\"ID\":4407,\"districtName\":\"上海\"},{\"ID\":4427,\"districtName\":\"青海\"},{\"ID\":4424,\"districtName\":\"西藏\"},{\"ID\":4430,\"districtName\":\"台湾\"}]"
        // The JSON text is parsed into DataBean items, matching its ID and districtName keys.
        areas = JsonParse.jsonString2List(areaStr, DataBean::class.java)
        LogUtil.writeDebug("用写死的地区")
        SPNetDataUtil.saveString(
            "province",
            "[{\"ID\":4423,\"districtName\":\"云南\"},{\"ID\":4420,\"districtName\":\"重庆\"},{\"ID\":4422,\"districtName\":\"贵州\"},{\"ID\":4421,\"districtName\":\"四川\"},{\"ID\":4413,\"districtName\":\"山东\"},{\"ID\":4412,\"districtName\":\"江西\"},{\"ID\":4416,\"districtName\":\"湖南\"},{\"ID\":4429,\"districtName\":\"新疆\"},{\"ID\":4414,\"districtName\":\"河南\"},{\"ID\":4401,\"districtName\":\"河北\"},{\"ID\":4411,\"districtName\":\"福建\"},{\"ID\":4425,\"districtName\":\"陕西\"},{\"ID\":4408,\"districtName\":\"江苏\"},{\"ID\":4409,\"districtName\":\"浙江\"},{\"ID\":4402,\"districtName\":\"山西\"},{\"ID\":4410,\"districtName\":\"安徽\"},{\"ID\":4400,\"districtName\":\"天津\"},{\"ID\":4415,\"districtName\":\"湖北\"},{\"ID\":4404,\"districtName\":\"辽宁\"},{\"ID\":4417,\"districtName\":\"广东\"},{\"ID\":4418,\"districtName\":\"广西\"},{\"ID\":4426,\"districtName\":\"甘肃\"},{\"ID\":4428,\"districtName\":\"宁夏\"},{\"ID\":4419,\"districtName\":\"海南\"},{\"ID\":4405,\"districtName\":\"吉林\"},{\"ID\":4406,\"districtName\":\"黑龙江\"},{\"ID\":4403,\"districtName\":\"内蒙古\"},{\"ID\":4399,\"districtName\":\"北京\"},{\"ID\":4407,\"districtName\":\"上海\"},{\"ID\":4427,\"districtName\":\"青海\"},{\"ID\":4424,\"districtName\":\"西藏\"},{\"ID\":4430,\"districtName\":\"台湾\"}]"
        )
    }
    // This is reached on every path, unless the fallback parsing or saving throws, because that
    // code is outside the try.
    EventBus.getDefault().post(EventEntity("init_data_complete", null))
}
