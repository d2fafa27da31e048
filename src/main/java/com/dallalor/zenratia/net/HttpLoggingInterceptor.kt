/*
 * The level starts at NONE, which passes calls straight through. Nothing is logged until a caller
 * sets a higher level.
 */
package com.dallalor.zenratia.net

import com.dallalor.core.util.LogUtil
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Logs each call through LogUtil: BASIC the request and status lines, HEADERS with the headers,
 * BODY with the text bodies as well.
 */
open class HttpLoggingInterceptor : Interceptor {
    enum class Level { NONE, BASIC, HEADERS, BODY }

    /**
     * Volatile so that a level set on one thread is seen by calls running on OkHttp threads.
     */
    @Volatile
    private var level = Level.NONE

    fun level(level: Level) {
        this.level = level
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (level == Level.NONE) {
            return chain.proceed(request)
        }
        val sb = StringBuilder("--> ${request.method} ${request.url}")
        // The checks rely on enum order: both HEADERS and BODY count as at least HEADERS.
        if (level >= Level.HEADERS) sb.append('\n').append(request.headers)
        val body = request.body
        // Duplex and one-shot bodies are skipped, because writing them into a buffer would use up
        // what must still be sent.
        if (level == Level.BODY && body != null && !body.isDuplex() && !body.isOneShot()) {
            val buffer = Buffer()
            body.writeTo(buffer)
            // Binary bodies are left out. isProbablyUtf8 decides from a short prefix of the
            // buffer.
            if (NetPkgUtil.isProbablyUtf8(buffer)) sb.append('\n').append(buffer.readUtf8())
        }
        LogUtil.writeDebug(sb.toString())
        val start = System.nanoTime()
        val response = chain.proceed(request)
        // For example, a difference of 250,000,000 ns logs as 250ms. The time covers the server
        // and any interceptors after this one.
        val ms = (System.nanoTime() - start) / 1000000
        val rs = StringBuilder("<-- ${response.code} ${response.request.url} (${ms}ms)")
        if (level >= Level.HEADERS) rs.append('\n').append(response.headers)
        if (level == Level.BODY) {
            // peekBody copies at most 1 MiB without consuming the response, so the caller still
            // gets the whole body; longer bodies appear cut off in the log.
            val text = response.peekBody(1024 * 1024L)
            val buffer = Buffer().write(text.bytes())
            if (NetPkgUtil.isProbablyUtf8(buffer)) rs.append('\n').append(buffer.readUtf8())
        }
        LogUtil.writeDebug(rs.toString())
        return response
    }
}
