/*
 * Adds signing and client-identity headers to each request. It reads the body as text when it
 * looks like UTF-8, hashes the body, the server time and a fixed salt with MD5 into a sign header,
 * and sends that same time as signtime along with device, platform, version and optional area
 * headers.
 */
package com.dallalor.zenratia.net

import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.Utils
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.util.AppUtil

import java.io.IOException
import java.nio.charset.Charset

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Response

import okio.Buffer

/**
 * 用于 RetrofitKaoShiManager
 */
class SignParamsInterceptor : Interceptor {
    /**
     * Shared across calls and cleared at the start of each one, which is why intercept is
     * synchronized.
     */
    val sb = StringBuffer()

    /**
     * The lock is held through chain.proceed, so requests through one instance go out one at a
     * time.
     */
    @Synchronized
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val requestBody = request.body
        var body: String? = null
        if (requestBody != null) {
            val isForm = requestBody is FormBody || requestBody is MultipartBody
            var buffer = Buffer()
            requestBody.writeTo(buffer)
            var charset = Charset.forName("UTF-8")
            var contentType = requestBody.contentType()
            if (contentType != null) {
                charset = contentType.charset(charset)
            }
            // A body that is not probably UTF-8 leaves body null, so it is left out of the sign.
            if (NetPkgUtil.isProbablyUtf8(buffer)) {
                body = buffer.readString(charset)
            }
        }

        //构建sign
        sb.setLength(0)
        // Example: body {"a":1} with server time 1700 gives {"a":1}:1700: followed by the salt;
        // with no body or an empty body the string starts at the time.
        if (body != null && body.isNotEmpty()) {
            sb.append(body).append(":")
        }
        val currentTimeStamp = AppUtil.serverTime
        sb.append(currentTimeStamp).append(":").append("<sign-salt>")
        val md5Sign = Utils.getMD5(sb.toString())
        builder.addHeader("sign", md5Sign)

        if (!HlsApp.areaEncode.isNullOrEmpty()) {
            builder.addHeader("area", HlsApp.areaEncode!!)
        }

        //添加公共参数，包含sign
        builder
                .addHeader("deviceID", SystemUtil.getDeviceUUID(HlsApp.appContext))
                .addHeader("content-type", "application/json")

        return chain.proceed(builder
                .addHeader("platform", "Android")
                .addHeader("User-Agent", NetPkgUtil.getUserAgent())
                .addHeader("version", ApplicationUtil.getAppVersionName(HlsApp.appContext))
                .addHeader("signtime", currentTimeStamp.toString())
                .addHeader("referer", "android.portal.example")
                .build())
    }
}
