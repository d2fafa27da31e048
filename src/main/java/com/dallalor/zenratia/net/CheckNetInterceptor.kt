/*
 * Appends each request's method, URL and headers, and each response's code, message and headers,
 * to two shared builders that the network check reads.
 */
package com.dallalor.zenratia.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Records the last request's and response's lines and headers for the network check.
 */
class CheckNetInterceptor : Interceptor {
    companion object {
        val reqHeader = StringBuilder()
        val respHeader = StringBuilder()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        reqHeader.append(request.method).append(' ').append(request.url).append('\n').append(request.headers)
        // If proceed throws, the request text stays appended without a matching response entry.
        val response = chain.proceed(request)
        respHeader.append(response.code).append(' ').append(response.message).append('\n').append(response.headers)
        return response
    }
}
