/*
 * Builds one shared Retrofit client for the exam API and exposes the service made from it. A
 * lazily built Gson registers custom adapters for primitive int, double, long, boolean and float.
 * createService builds the Retrofit instance once under a lock, using that Gson and an OkHttp
 * client that logs bodies, sets timeouts, bypasses any proxy and adds deviceID and platform
 * headers to every request. examService is created when the object initializes, so the first
 * access to the object already builds Retrofit.
 */
package com.dallalor.zenratia.net

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dallalor.core.util.SystemUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.net.convert.GsonConverterFactory
import com.dallalor.zenratia.net.service.ExamService
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit

object ExamRetrofitManager {

    private var mRetrofit: Retrofit? = null

    @Synchronized
    private fun <T> createService(serviceClass: Class<T>): T {
        // Built only once; later calls reuse the same Retrofit and only create new service proxies
        // from it.
        if (mRetrofit == null) {
            mRetrofit = Retrofit.Builder()
                .baseUrl("https://2019.examsite.example/api.php/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getGenericOkClient())
                .build()
        }

        return mRetrofit!!.create(serviceClass)
    }

    val gson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(Int::class.javaPrimitiveType!!, IntegerDefault0Adapter())
            .registerTypeAdapter(Double::class.javaPrimitiveType!!, DoubleDefault0Adapter())
            .registerTypeAdapter(Long::class.javaPrimitiveType!!, LongDefault0Adapter())
            .registerTypeAdapter(Boolean::class.javaPrimitiveType!!, BooleanDefaultAdapter())
            .registerTypeAdapter(Float::class.javaPrimitiveType!!, FloatDefault0Adapter())
            .create()
    }

    // Created eagerly; declared after gson because createService reads it.
    val examService: ExamService = createService(ExamService::class.java)

    private fun getGenericOkClient(): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level(HttpLoggingInterceptor.Level.BODY)
        }
        return NetPkgUtil.okClientBuilder().apply {
            addNetworkInterceptor(loggingInterceptor)
            // Connecting gives up after 8 s, while reads and writes may each wait up to 30 s.
            connectTimeout(8000L, TimeUnit.MILLISECONDS)
            readTimeout(30000L, TimeUnit.MILLISECONDS)
            writeTimeout(30000L, TimeUnit.MILLISECONDS)
            proxy(Proxy.NO_PROXY)
            // Application interceptors run before network ones, so the logged request already
            // carries these headers.
            addInterceptor(CommonParamsInterceptor())
        }.build()
    }

    class CommonParamsInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // The device ID is looked up again on each request rather than cached here.
            val request = chain.request().newBuilder()
                .addHeader("deviceID", SystemUtil.getDeviceUUID(HlsApp.appContext))
                .addHeader("platform", "Android").build()
            return chain.proceed(request)
        }
    }
}
