/*
 * Builds one Retrofit for the shop endpoint on first use, with the encrypted Gson converter and
 * the shared OkHttp client, and derives both PublicService and ProductService from it, so the two
 * share one client. The gson property just exposes the shared NetPkgUtil instance.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.net.convert.EncryptedGsonConverterFactory
import com.dallalor.zenratia.net.service.ProductService
import com.dallalor.zenratia.net.service.PublicService
import com.google.gson.Gson

import retrofit2.Retrofit

object RetrofitManager {
    private var mRetrofit: Retrofit? = null

    val publicService = createService(PublicService::class.java)

    val productService = createService(ProductService::class.java)

    val gson: Gson
        get() = NetPkgUtil.gson

    @Synchronized
    private fun <T> createService(serviceClass: Class<T>): T {
        // The first call builds the instance, and the second call, for productService, reuses it.
        if (mRetrofit == null) {
            mRetrofit = Retrofit.Builder()
                    .baseUrl("https://shop.backend.example/")
                    .addConverterFactory(EncryptedGsonConverterFactory.create(NetPkgUtil.gson))
                    .client(NetPkgUtil.genericOkClient())
                    .build()
        }
        return mRetrofit!!.create(serviceClass)
    }
}
