/*
 * Holds the single EBankService, made when the object first loads, on the learn host with
 * EncryptedGsonConverterFactory over NetPkgUtil.gson and genericOkClient's headers and logging.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.net.convert.EncryptedGsonConverterFactory
import com.dallalor.zenratia.net.service.EBankService

import retrofit2.Retrofit

/**
 * 题库
 */
object RetrofitEBankManager {
    private var mRetrofit: Retrofit? = null

    /**
     * Must stay below mRetrofit: object initializers run top to bottom, so createService finds it
     * already null.
     */
    val ebankService = createService(EBankService::class.java)

    @Synchronized
    private fun <T> createService(serviceClass: Class<T>): T {
        if (mRetrofit == null) {
            mRetrofit = Retrofit.Builder()
                    .baseUrl("https://learn-api.backend.example/")
                    .addConverterFactory(EncryptedGsonConverterFactory.create(NetPkgUtil.gson))
                    .client(NetPkgUtil.genericOkClient())
                    .build()
        }
        return mRetrofit!!.create(serviceClass)
    }
}
