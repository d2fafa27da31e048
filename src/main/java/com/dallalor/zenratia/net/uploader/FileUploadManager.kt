/*
 * Uploads a local file to an object-storage host as a multipart form POST signed with the fields
 * of an AliOssBean, and reports the result to a FileUploaderListener on the main thread. The short
 * uploadFile builds a destination name and passes it to the long one. The long one runs the
 * network call on the IO dispatcher. The object key is the bean's dir, always ending in "/",
 * followed by the destination name. That same key rebuilds the file's URL when the host answers
 * with an empty body.
 */
package com.dallalor.zenratia.net.uploader

import android.text.TextUtils
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.entity.AliOssBean
import com.dallalor.zenratia.entity.UploadRespEntity
import com.dallalor.zenratia.util.AppUtil
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import com.dallalor.zenratia.net.NetPkgUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

object FileUploadManager {

    /**
     * The destination name is server time, then the device UUID cut to 8 characters when it is
     * longer than 10, then the file's base name. For example, time 12345, UUID "abcdef123456" and
     * "/x/a.jpg" give "12345abcdef12a.jpg". A UUID of 9 or 10 characters is kept whole.
     */
    fun uploadFile(aliOss: AliOssBean, file_path: String, listener: FileUploaderListener) {
        var uuid = SystemUtil.getDeviceUUID(HlsApp.appContext)
        if (uuid.length > 10) {
            uuid = uuid.substring(0, 8)
        }
        val dest_name = AppUtil.getServerTime().toString() + uuid + File(file_path).name
        uploadFile(aliOss, file_path, dest_name, listener)
    }

    fun uploadFile(aliOss: AliOssBean, file_path: String, destName: String, listener: FileUploaderListener) {

        // The work runs in GlobalScope, so nothing cancels it. Every listener call is posted back
        // to Main.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val builder = MultipartBody.Builder()
                builder.setType(MultipartBody.FORM)
                val file = File(file_path)

                builder.addFormDataPart("OSSAccessKeyId", aliOss.accessid)
                builder.addFormDataPart("policy", aliOss.policy)
                builder.addFormDataPart("Signature", aliOss.signature)
                // The callback field is sent only when non-empty. This decides whether the success
                // body below is empty or JSON.
                if (!TextUtils.isEmpty(aliOss.callback)) {
                    builder.addFormDataPart("callback", aliOss.callback)
                }
                // The storage host is asked to answer success with 200, which is the code checked
                // below.
                builder.addFormDataPart("success_action_status", "200")
                // A dir of "img" becomes "img/", and "img/" stays as it is.
                val obj_fix = if (aliOss.dir.endsWith("/")) {
                    aliOss.dir
                } else {
                    aliOss.dir + "/"
                }
                builder.addFormDataPart("key", obj_fix + destName)
                // The extension is the text after the last dot, so "b.png" gives the media type
                // "image/png". With no dot, lastIndexOf returns -1 and the whole path is taken.
                val ext = file_path.substring(file_path.lastIndexOf(".") + 1)
                val MEDIA_TYPE_JPG: MediaType? = ("image/" + ext).toMediaType()
                val requestBody: RequestBody = file.asRequestBody(MEDIA_TYPE_JPG)
                builder.addFormDataPart("file", file.getName(), requestBody)
                val request: Request = Request.Builder().post(builder.build()).url(aliOss.host).build()
                // A new client is built for each upload, with a 30 s connect timeout and a 90 s
                // write timeout.
                val response = NetPkgUtil.okClientBuilder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(90, TimeUnit.SECONDS).addInterceptor(getCommonParamsInterceptor()).build().newCall(request).execute()
                val headers = response.headers
                val count = headers.size
                // Each header is logged separately, and a failure while logging one is swallowed
                // so it cannot fail the upload.
                for (i in 0 until count) {
                    try {
                        LogUtil.writeDebug(headers.name(i) + ": " + headers.value(i))
                    } catch (e: Exception) {

                    }
                }
                // The body is read here on the IO thread, because reading it blocks, and only the
                // string is handed to Main.
                val s = response.body?.string()
                if (response.code == 200) {
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            // Without a callback the storage answers 200 with an empty body: the
                            // file then lies at host/key.
                            if (s.isNullOrEmpty()) {
                                val entity = UploadRespEntity()
                                entity.fullUrl = aliOss.host + "/" + obj_fix + destName
                                entity.filename = destName
                                listener.onSuccess(entity)
                                return@launch
                            }
                            // Otherwise the body is the callback's JSON answer; one that does not
                            // parse is reported via the toast and onFailed.
                            val rspStr = s!!
                            LogUtil.writeDebug("上传反馈:$rspStr")
                            val oss_resp = JSONObject(rspStr)
                            // The URL is taken only when the JSON code is 200; any other code, or
                            // an empty url, ends in onFailed(""). If the code is 200 but there is
                            // no data object, the call throws and falls into the catch below.
                            val code = oss_resp.optInt("code")
                            val data = oss_resp.optJSONObject("data")
                            val full_url = if (code == 200) {
                                data.optString("url")
                            } else null
                            if (full_url != null && full_url.isNotEmpty()) {
                                val entity = UploadRespEntity()
                                entity.fullUrl = full_url
                                // The filename is data.test.filename, or null when that object is
                                // absent.
                                entity.filename = data.optJSONObject("test")?.optString("filename")
                                listener.onSuccess(entity)
                            } else {
                                listener.onFailed("")
                            }
                        } catch (e: Exception) {
                            ToastUtil.showToastLong("上传失败:" + e.message)
                            listener.onFailed(e)
                        }
                    }
                } else {
                    // Any HTTP status other than 200 is wrapped in an Exception that carries the
                    // code.
                    GlobalScope.launch(Dispatchers.Main) {
                        val code = response.code
                        val e = Exception("Request failed with code $code")
                        LogUtil.writeDebug("上传失败:$e")
                        listener.onFailed(e)
                    }
                }
            } catch (e: Exception) {
                // Errors from the file, the form fields, the network or a timeout all reach
                // onFailed here, on Main.
                GlobalScope.launch(Dispatchers.Main) {
                    LogUtil.writeDebug("上传失败:$e")
                    listener.onFailed(e)
                }
            }

        }

    }

    /**
     * 获得通用参数拦截器
     */
    fun getCommonParamsInterceptor(): Interceptor {
        // The headers are appended with add, not set, so a value already on the request stays
        // alongside them. "identity" asks the host for an uncompressed body.
        return Interceptor { chain ->
            val request = chain.request()
            val headerBuilder = request.headers.newBuilder()
            headerBuilder.add("Accept", "application/json")
            headerBuilder.add("Accept-Encoding", "identity")
            headerBuilder.add("Connection", "close")
            val headerBuilder2 = headerBuilder.build()
            val requestBuilder = request.newBuilder().headers(headerBuilder2)
            chain.proceed(requestBuilder.build())
        }
    }

}
