/*
 * Exposes one CheckNetService on a Retrofit that returns bodies as plain strings. Its client adds
 * the sign and recording interceptors on top of the shared builder.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.net.service.CheckNetService

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 网络检测：答案按原文读取，请求与响应头记在 CheckNetInterceptor
 */
object CheckNetManager {
    /**
     * Must stay declared above checkNetService: object properties initialise in declaration order,
     * and createService reads this field.
     */
    private var mRetrofit: Retrofit? = null

    val checkNetService = createService(CheckNetService::class.java)

    @Synchronized
    private fun <T> createService(serviceClass: Class<T>): T {
        if (mRetrofit == null) {
            mRetrofit = Retrofit.Builder()
                    .baseUrl("https://shop-api.backend.example/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(NetPkgUtil.okClientBuilder().addInterceptor(SignParamsInterceptor()).addInterceptor(CheckNetInterceptor()).build())
                    .build()
        }
        return mRetrofit!!.create(serviceClass)
    }
}
