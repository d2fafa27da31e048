/*
 * Creates the NewsService for the articles endpoint from one Retrofit, built on first use with the
 * encrypted Gson converter and the shared OkHttp client.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.net.convert.EncryptedGsonConverterFactory
import com.dallalor.zenratia.net.service.NewsService

import retrofit2.Retrofit

/**
 * 资讯
 */
object RetrofitNewsManager {
    /**
     * Declared before newsService so that its null initializer runs first and does not erase the
     * instance.
     */
    private var mRetrofit: Retrofit? = null

    val newsService = createService(NewsService::class.java)

    @Synchronized
    private fun <T> createService(serviceClass: Class<T>): T {
        if (mRetrofit == null) {
            mRetrofit = Retrofit.Builder()
                    .baseUrl("https://articles.portal.example/")
                    .addConverterFactory(EncryptedGsonConverterFactory.create(NetPkgUtil.gson))
                    .client(NetPkgUtil.genericOkClient())
                    .build()
        }
        return mRetrofit!!.create(serviceClass)
    }
}
