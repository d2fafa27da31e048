/*
 * Builds one Retrofit for the exam endpoint on first use and exposes the KaoShiService made from
 * it. Unlike most managers here it builds its own OkHttp client, with plain Gson conversion, fixed
 * timeouts, no proxy, and SignParamsInterceptor signing every request.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.net.convert.GsonConverterFactory
import com.dallalor.zenratia.net.service.KaoShiService

import java.net.Proxy
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit

/**
 * 考试系统
 */
object RetrofitKaoShiManager {
    /**
     * Must stay declared above kaoShiService, because initializers run in order and a later null
     * initializer would wipe the instance that createService just built.
     */
    private var mRetrofit: Retrofit? = null

    val kaoShiService = createService(KaoShiService::class.java)

    @Synchronized
    private fun <T> createService(serviceClass: Class<T>): T {
        if (mRetrofit == null) {
            mRetrofit = Retrofit.Builder()
                .baseUrl("https://exam-api.backend.example/")
                .addConverterFactory(GsonConverterFactory.create(NetPkgUtil.gson))
                .client(genericOkClient())
                .build()
        }
        return mRetrofit!!.create(serviceClass)
    }

    private fun genericOkClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor().apply {
            level(HttpLoggingInterceptor.Level.BODY)
        }
        return NetPkgUtil.okClientBuilder().apply {
            // As a network interceptor it runs after SignParamsInterceptor, so the logs show the
            // added sign headers.
            addNetworkInterceptor(interceptor)
            connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(SignParamsInterceptor())
        }.build()
    }
}
