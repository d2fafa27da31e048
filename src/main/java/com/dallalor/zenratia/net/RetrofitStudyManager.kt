/*
 * Builds one Retrofit for the learning endpoint on first use, with the encrypted Gson converter
 * and the shared OkHttp client, and derives PaperService and StudyService from it, so both share
 * one converter and client.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.net.convert.EncryptedGsonConverterFactory
import com.dallalor.zenratia.net.service.PaperService
import com.dallalor.zenratia.net.service.StudyService

import retrofit2.Retrofit

/**
 * 学习
 */
object RetrofitStudyManager {
    private var mRetrofit: Retrofit? = null

    val paperService = createService(PaperService::class.java)

    val studyService = createService(StudyService::class.java)

    @Synchronized
    private fun <T> createService(serviceClass: Class<T>): T {
        // Only the call for paperService builds the instance; the call for studyService finds it
        // already set.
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
