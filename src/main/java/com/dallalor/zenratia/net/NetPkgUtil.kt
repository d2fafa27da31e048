package com.dallalor.zenratia.net

import android.os.Build
import com.dallalor.core.util.AESOperator
import com.dallalor.core.util.HttpUtil
import com.dallalor.zenratia.data.SP_KEY_TOKEN
import com.dallalor.zenratia.data.SP_KEY_CUSTOMERID
import com.dallalor.zenratia.data.SP_KEY_USERCODE
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import org.json.JSONObject
import retrofit2.HttpException
import java.io.EOFException
import java.net.Proxy
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/**
 * 网络请求公共部分：gson、OkHttp 客户端、请求参数
 */
object NetPkgUtil {

    val gson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(Int::class.javaPrimitiveType!!, IntegerDefault0Adapter())
            .registerTypeAdapter(Double::class.javaPrimitiveType!!, DoubleDefault0Adapter())
            .registerTypeAdapter(Long::class.javaPrimitiveType!!, LongDefault0Adapter())
            .registerTypeAdapter(Boolean::class.javaPrimitiveType!!, BooleanDefaultAdapter())
            .registerTypeAdapter(Float::class.javaPrimitiveType!!, FloatDefault0Adapter())
            .create()
    }

    @JvmName("gsonOf")
    fun getGson(): Gson = gson

    @JvmName("gsonOfType")
    fun <T> getGson(): Gson = gson

    /**
     * Every OkHttp client of the app starts from this builder: timeouts, no proxy, and the host
     * setting (HttpUtil.BACKEND_HOST: the system property "zenratia.backend").
     */
    @JvmStatic
    fun okClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .connectTimeout(10000L, TimeUnit.MILLISECONDS)
            .readTimeout(30000L, TimeUnit.MILLISECONDS)
            .writeTimeout(30000L, TimeUnit.MILLISECONDS)
            .proxy(Proxy.NO_PROXY)
            .addInterceptor(HttpUtil.BACKEND_HOST)
    }

    /**
     * The client of the encrypted services: sign headers, the login token, body log.
     */
    fun genericOkClient(): OkHttpClient {
        return okClientBuilder()
            .addInterceptor(SignParamsInterceptor())
            .addInterceptor { chain ->
                val token = SharePreferencesUtil.getString(SP_KEY_TOKEN)
                chain.proceed(if (token.isEmpty()) chain.request() else chain.request().newBuilder().header("token", token).build())
            }
            .addNetworkInterceptor(HttpLoggingInterceptor().apply { level(HttpLoggingInterceptor.Level.BODY) })
            .build()
    }

    /**
     * Request parameters; with user, the logged-in user's code goes in as userID; with customer, the
     * learner's customerID, which the study and learning calls (catalog, study list, collections,
     * documents, one-to-one times, exams) are kept under.
     */
    @JvmOverloads
    fun generateMap(user: Boolean = false, customer: Boolean = false): HashMap<String, String> {
        val map = HashMap<String, String>()
        if (user) {
            map["userID"] = SharePreferencesUtil.getString(SP_KEY_USERCODE)
        }
        if (customer) {
            map["customerID"] = SharePreferencesUtil.getString(SP_KEY_CUSTOMERID)
        }
        return map
    }

    fun generatePageParams(map: MutableMap<String, String>, page: Int, size: Int) {
        map["page"] = page.toString()
        map["size"] = size.toString()
    }

    fun generateSource(map: MutableMap<String, String>) {
        map["source"] = "安卓,自然访客"
    }

    /**
     * A body sent past the converter: the JSON encrypted like EncryptedGsonRequestBodyConverter does.
     */
    fun createBody(json: String): RequestBody {
        return AESOperator.encrypt(json).replace("\n", "").toRequestBody("text/plain; charset=UTF-8".toMediaTypeOrNull())
    }

    fun createBody(params: Map<String, Any>): RequestBody = createBody(gson.toJson(params))

    fun createBody(params: JSONObject): RequestBody = createBody(params.toString())

    fun getUserAgent(): String {
        return "Android ${Build.VERSION.RELEASE}; ${Build.MODEL}; app-android".replace(Regex("[^\\x20-\\x7e]"), "")
    }

    fun getCommonNetReqErrorString(e: Throwable): String {
        return when {
            e is JsonParseException -> "数据解析异常"
            e is SocketTimeoutException -> "网络连接超时，请稍后重试"
            e is HttpException -> "网络请求 HTTP ${e.code()} ${e.message()},请稍后重试"
            e is UnknownHostException -> "未连接到服务器，请稍后重试"
            e.toString().contains("javax.net.ssl") -> "网络ssl异常，请稍后重试"
            else -> "网络请求异常，请稍后重试"
        }
    }

    /**
     * True when the buffer likely holds text: its first 64 code points are no control characters
     * other than white space.
     */
    fun isProbablyUtf8(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            val byteCount = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0 until 16) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false
        }
    }
}
