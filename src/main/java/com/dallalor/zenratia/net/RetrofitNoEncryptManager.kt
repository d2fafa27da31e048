/*
 * Creates a NoEncryptService for the shop endpoint from one lazily built Retrofit that uses the
 * shared OkHttp client.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.net.convert.GsonConverterFactory
import com.dallalor.zenratia.net.service.NoEncryptService

import retrofit2.Retrofit

/**
 * 啥也不用处理
 */
object RetrofitNoEncryptManager {
    private var mRetrofit: Retrofit? = null

    val noEncryptService = createService(NoEncryptService::class.java)

    @Synchronized
    private fun <T> createService(serviceClass: Class<T>): T {
        if (mRetrofit == null) {
            mRetrofit = Retrofit.Builder()
                .baseUrl("https://shop.backend.example/")
                .addConverterFactory(GsonConverterFactory.create(NetPkgUtil.gson))
                .client(NetPkgUtil.genericOkClient())
                .build()
        }
        return mRetrofit!!.create(serviceClass)
    }
}
