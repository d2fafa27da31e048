/*
 * Builds one Retrofit for the login endpoint on first use, with the encrypted Gson converter and
 * the shared OkHttp client, and exposes a LoginService made from it.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.net.convert.EncryptedGsonConverterFactory
import com.dallalor.zenratia.net.service.LoginService

import retrofit2.Retrofit

object RetrofitLoginManager {
    private var mRetrofit: Retrofit? = null

    val loginService = createService(LoginService::class.java)

    @Synchronized
    private fun <T> createService(serviceClass: Class<T>): T {
        if (mRetrofit == null) {
            mRetrofit = Retrofit.Builder()
                .baseUrl("https://auth-api.backend.example/")
                .addConverterFactory(EncryptedGsonConverterFactory.create(NetPkgUtil.gson))
                .client(NetPkgUtil.genericOkClient())
                .build()
        }
        // The assertion holds because the instance was set just above under the same lock.
        return mRetrofit!!.create(serviceClass)
    }
}
