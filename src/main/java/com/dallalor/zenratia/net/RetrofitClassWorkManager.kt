/*
 * Builds the ClassWorkService once, when the object is first used. It runs on a Retrofit for the
 * class host, with EncryptedGsonConverterFactory over NetPkgUtil.gson and the genericOkClient
 * client, and getClassWorkService hands out that same instance.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.net.convert.EncryptedGsonConverterFactory
import com.dallalor.zenratia.net.service.ClassWorkService

import retrofit2.Retrofit

/**
 * 班级
 */
object RetrofitClassWorkManager {
    /**
     * Declared above classWorkService so that its null initializer runs first; createService then
     * fills it.
     */
    private var mRetrofit: Retrofit? = null

    private val classWorkService = createService(ClassWorkService::class.java)

    fun getClassWorkService(): ClassWorkService = classWorkService

    @Synchronized
    private fun <T> createService(serviceClass: Class<T>): T {
        if (mRetrofit == null) {
            mRetrofit = Retrofit.Builder()
                    .baseUrl("https://class-api.backend.example/")
                    .addConverterFactory(EncryptedGsonConverterFactory.create(NetPkgUtil.gson))
                    .client(NetPkgUtil.genericOkClient())
                    .build()
        }
        return mRetrofit!!.create(serviceClass)
    }
}
