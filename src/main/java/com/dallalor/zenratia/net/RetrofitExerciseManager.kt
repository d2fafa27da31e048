/*
 * Builds one Retrofit client for the exercise API with NetPkgUtil's encrypted Gson converter and
 * OkHttp client, and creates the ExerciseService from it once, while the object initializes.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.net.convert.EncryptedGsonConverterFactory
import com.dallalor.zenratia.net.service.ExerciseService

import retrofit2.Retrofit

/**
 * 练习
 */
object RetrofitExerciseManager {
    /**
     * Must stay declared above exerciseService: if it came after, its null initializer would run
     * after createService and discard the client just built.
     */
    private var mRetrofit: Retrofit? = null

    private val exerciseService = createService(ExerciseService::class.java)

    fun getExerciseService(): ExerciseService = exerciseService

    @Synchronized
    private fun <T> createService(serviceClass: Class<T>): T {
        // Only the first call builds the client. @Synchronized stops concurrent calls from both
        // seeing null and building two clients.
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
