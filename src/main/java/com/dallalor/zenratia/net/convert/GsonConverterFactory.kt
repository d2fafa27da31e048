/*
 * Plain JSON converters for Retrofit backed by a given Gson. Responses stream through the adapter
 * for the declared type. Request values become JSON text with a UTF-8 JSON media type.
 */
package com.dallalor.zenratia.net.convert

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * description: 不加密的 gson 转换工厂（明文 JSON）
 */
class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {
    companion object {
        fun create(gson: Gson = Gson()): GsonConverterFactory = GsonConverterFactory(gson)
    }

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        // use closes the response body even when parsing throws. The reader comes from
        // gson.newJsonReader, so the Gson instance's leniency setting applies.
        return Converter<ResponseBody, Any> { value -> value.use { adapter.read(gson.newJsonReader(it.charStream())) } }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        // The unchecked cast holds because Retrofit only passes this converter values of the type
        // it was requested for.
        @Suppress("UNCHECKED_CAST")
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any?>
        // The full JSON text is built as one string before the request body wraps it.
        return Converter<Any?, RequestBody> { value ->
            adapter.toJson(value).toRequestBody("application/json; charset=UTF-8".toMediaType())
        }
    }
}
