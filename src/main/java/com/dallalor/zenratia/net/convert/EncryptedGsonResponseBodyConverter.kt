/*
 * Turns each encrypted response body into the target type. The text is decrypted with AESOperator,
 * passed through JsonParse.jsonEmpty2null, and parsed by the type adapter. Text that is missing or
 * is not JSON becomes an error object with a negative code. If the result is a BaseEntity with
 * code 401 or 403 while loginState is set, a logout and a "logout" event are posted to the app
 * handler 10 ms later.
 */
package com.dallalor.zenratia.net.convert

import com.google.gson.TypeAdapter
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.AESOperator
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.util.JsonParse
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Converter

/**
 * description: 自定义返回值转换器
 */
class EncryptedGsonResponseBodyConverter<T>(private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {
    override fun convert(value: ResponseBody): T? {
        val encryptData = value.string()
        if (encryptData != null && encryptData.isNotEmpty()) {
            val response = AESOperator.decrypt(encryptData)
            LogUtil.writeDebug("解密后:$response")
            val baseEntity: Any?
            if (response == null || response.isEmpty()) {
                if (!encryptData.startsWith("{") && !encryptData.startsWith("[")) {
                    baseEntity = adapter.fromJson("{\"code\": \"-1000\",\"message\": \"非JSON格式数据\"}")
                } else {
                    baseEntity = adapter.fromJson(JsonParse.jsonEmpty2null(encryptData))
                }
            } else if (!response.startsWith("{") && !response.startsWith("[")) {
                // Decrypted text that does not start with { or [ gets -1001, which keeps it
                // distinct from the -1000 case where decryption gave nothing.
                baseEntity = adapter.fromJson("{\"code\": \"-1001\",\"message\": \"非JSON格式数据\"}")
            } else baseEntity = adapter.fromJson(JsonParse.jsonEmpty2null(response))
            if (baseEntity is BaseEntity<*>) {
                //token过期或无效
                if (("401" == baseEntity.code || "403" == baseEntity.code) && loginState) {
                    HlsApp.instance.mHandler?.postDelayed({
                        HlsApp.instance.logout(1)
                        EventBus.getDefault().post(EventEntity("logout", null))
                    }, 10)
                }
            }
            return baseEntity as T?
        }
        // An empty body yields code -100 instead of null.
        return adapter.fromJson("{\"code\": \"-100\",\"message\": \"返回数据为空\"}")
    }
}
