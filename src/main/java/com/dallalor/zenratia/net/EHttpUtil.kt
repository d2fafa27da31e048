package com.dallalor.zenratia.net

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Plain blocking HTTP calls (the server's callback entries).
 */
object EHttpUtil {
    private val client by lazy { NetPkgUtil.okClientBuilder().build() }

    /**
     * POSTs the JSON text with the given headers; returns the answer body.
     */
    fun sendPost(url: String, json: String?, header: Map<String, String>?): String? {
        val builder = Request.Builder().url(url)
            .post((json ?: "").toRequestBody("application/json; charset=UTF-8".toMediaTypeOrNull()))
        header?.forEach { (k, v) -> builder.addHeader(k, v) }
        client.newCall(builder.build()).execute().use { return it.body?.string() }
    }
}
