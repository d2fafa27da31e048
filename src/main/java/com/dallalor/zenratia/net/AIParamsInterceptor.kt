package com.dallalor.zenratia.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds what the AI application service reads on every call: the JSON content type and the bearer
 * key. The key is a placeholder, like the application id in QWenService's path.
 */
class AIParamsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer $API_KEY")
            .build()
        return chain.proceed(request)
    }

    companion object {
        private const val API_KEY = "YOUR_API_KEY"
    }
}
