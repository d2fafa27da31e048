/*
 * Builds one shared Retrofit client for the AI service and exposes its QWenService. The OkHttp
 * client logs full request and response bodies, bypasses any system proxy and runs
 * AIParamsInterceptor on every call.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.net.convert.GsonConverterFactory
import com.dallalor.zenratia.net.service.QWenService

import java.net.Proxy
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit

object AiNetManager{
    /**
     * Must stay declared before qWenService, because the object initializes in order and
     * qWenService's initializer calls createService, which fills this field.
     */
    private var mRetrofit: Retrofit? = null

    fun genericOkClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level(HttpLoggingInterceptor.Level.BODY)
        var build = NetPkgUtil.okClientBuilder()
            .addNetworkInterceptor(interceptor)
            .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
            .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .proxy(Proxy.NO_PROXY)
            .addInterceptor(AIParamsInterceptor())
            .build()
        return build
    }

    @Synchronized
    private fun <T> createService(serviceClass: Class<T>?): T? {
        // Built once under the object lock and then reused, so the client settings apply only at
        // first creation.
        if (mRetrofit == null) {
            mRetrofit = Retrofit.Builder()
                .baseUrl("https://dashscope.aliyuncs.com")
                .addConverterFactory(
                    GsonConverterFactory.create(NetPkgUtil.gson)
                )
                .client(genericOkClient())
                .build()
        }
        return mRetrofit!!.create(serviceClass)
    }

    /**
     * 通义千问模块，通过接口类创建出实体对象
     */
    val qWenService: QWenService = createService(QWenService::class.java)!!
}
