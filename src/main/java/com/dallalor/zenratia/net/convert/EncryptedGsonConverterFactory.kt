/*
 * Chooses Retrofit converters by the dataEncrypt flag. When it is off, create returns the plain
 * GsonConverterFactory. Otherwise both directions wrap the given Gson's adapter for the declared
 * type: requests in the encrypting converter, responses in the decrypting one.
 */
package com.dallalor.zenratia.net.convert

import com.dallalor.zenratia.data.dataEncrypt
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * description: 加密数据转换工厂；请求体 AES 加密，响应体解密后按 gson 解析
 */
class EncryptedGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {
    companion object {
        /**
         * dataEncrypt is read only when the factory is created, so changing it later does not
         * affect a Retrofit that is already built.
         */
        fun create(gson: Gson = Gson()): Converter.Factory =
            if (dataEncrypt) EncryptedGsonConverterFactory(gson) else GsonConverterFactory.create(gson)
    }

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        return EncryptedGsonResponseBodyConverter(gson.getAdapter(TypeToken.get(type)))
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        return EncryptedGsonRequestBodyConverter(gson, gson.getAdapter(TypeToken.get(type)))
    }
}
