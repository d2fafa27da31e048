/*
 * Builds one Retrofit for the account endpoint on first use, with the encrypted Gson converter and
 * the shared OkHttp client, and derives UserService and OrderService from it in declaration order.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.net.convert.EncryptedGsonConverterFactory
import com.dallalor.zenratia.net.service.OrderService
import com.dallalor.zenratia.net.service.UserService

import retrofit2.Retrofit

/**
 * 用户
 */
object RetrofitUserManager {
    /**
     * Must stay above both service properties, or its null initializer would run after
     * createService and reset the instance.
     */
    private var mRetrofit: Retrofit? = null

    val userService = createService(UserService::class.java)

    val orderService = createService(OrderService::class.java)

    @Synchronized
    private fun <T> createService(serviceClass: Class<T>): T {
        if (mRetrofit == null) {
            mRetrofit = Retrofit.Builder()
                    .baseUrl("https://account-api.backend.example/")
                    .addConverterFactory(EncryptedGsonConverterFactory.create(NetPkgUtil.gson))
                    .client(NetPkgUtil.genericOkClient())
                    .build()
        }
        return mRetrofit!!.create(serviceClass)
    }
}
