package com.dallalor.zenratia.util

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.WebSettings
import android.webkit.WebView
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.CoreConfig
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

/**
 * App-wide helpers: server time, client description, permissions, the shared error toasts and
 * the HTML/WebView setup of the content pages.
 */
object AppUtil {

    private fun app(): Context = CoreConfig.getInstance().getApplication()

    const val wechatAppID = "YOUR_WECHAT_APP_ID"

    /** Device description sent with start-up records and error reports. */
    @JvmField
    val client: String = "手机型号:${Build.MANUFACTURER} ${Build.MODEL}"

    fun getClient(): String = client

    /** Server time in ms (the local clock corrected by the offset the server reported). */
    fun getServerTime(): Long = TimeUtil.getServerTime()

    val serverTime: Long
        @JvmName("serverTimeValue")
        get() = TimeUtil.getServerTime()

    @JvmOverloads
    fun isFitPadUI(context: Context? = null): Boolean = SystemUtil.isFitPadUI(context)

    /** Checks the app's servers and a public site, then tells the user which of them answer. */
    fun checkNet(activity: BaseActivity?) {
        activity ?: return
        // TODO(start): GlobalScope.launch(Dispatchers.Main) { checkNetTask(activity) } once
        //  util/CheckNetTask.kt (GlobalScopeNetManager, CheckNetRepository) compiles.
    }

    /** Granted by the system and not switched off in the app's privacy settings. */
    fun hasPermission(permission: String): Boolean =
        SystemUtil.hasPermission(permission) && !isForbidPermission(permission)

    fun hasAllPermission(permissions: Array<String>): Boolean = permissions.all { hasPermission(it) }

    /** The user switched this permission (group) off in PrivacySettingActivity. */
    fun isForbidPermission(permission: String): Boolean {
        val key = when (permission) {
            Manifest.permission.READ_EXTERNAL_STORAGE -> Manifest.permission.WRITE_EXTERNAL_STORAGE
            Manifest.permission.ACCESS_COARSE_LOCATION -> Manifest.permission.ACCESS_FINE_LOCATION
            else -> permission
        }
        return try {
            PrivacySPUtil.getInteger(key) == PrivacySPUtil.privacy_no
        } catch (e: Exception) {
            false
        }
    }

    fun showRespMsgAndCode(entity: BaseEntity<*>?) {
        showRespMsgAndCode(entity?.msg ?: entity?.message, entity?.code)
    }

    fun showRespMsgAndCode(entity: RespArrDataEntity<*>?) {
        showRespMsgAndCode(entity?.msg ?: entity?.message, entity?.code)
    }

    private fun showRespMsgAndCode(msg: String?, code: String?) {
        val text = if (msg.isNullOrEmpty()) "请求失败" else msg
        ToastUtil.showToastShort(if (code.isNullOrEmpty()) text else "$text($code)")
    }

    fun isJsonParseException(msg: String?): Boolean =
        msg != null && (msg.contains("JsonParseException") || msg.contains("JsonSyntaxException")
                || msg.contains("MalformedJsonException") || msg.contains("IllegalStateException: Expected"))

    fun isNetException(msg: String?): Boolean =
        msg != null && listOf(
            "SocketTimeoutException", "ConnectException", "UnknownHostException", "HttpException",
            "SocketException", "javax.net.ssl", "EOFException", "InterruptedIOException", "timeout"
        ).any { msg.contains(it) }

    fun isServerBusy(err: Throwable?): Boolean = (err as? HttpException)?.code() in 502..504

    fun showRuntimeException(msg: String?): Boolean =
        msg != null && (msg.contains("RuntimeException") || msg.contains("NullPointerException")
                || msg.contains("ClassCastException") || msg.contains("IndexOutOfBoundsException"))

    /** Cancellations, 401 logouts and network failures are not reported to the server. */
    fun isFilterException(e: Throwable?): Boolean =
        e == null || e is CancellationException || (e as? HttpException)?.code() == 401
                || isNetException(e.toString())

    /** The toast for a failed request (thrown error); call on the main thread. */
    fun showNetReqErrorToast(err: Throwable?) {
        val text = err.toString()
        when {
            err is JsonParseException || isJsonParseException(text) -> ToastUtil.showToastShort("数据解析异常")
            err is SocketTimeoutException -> ToastUtil.showToastShort("网络连接超时，请稍后重试")
            isServerBusy(err) -> ToastUtil.showToastShort("服务器繁忙，请重试！")
            err is HttpException -> {
                if (err.code() != 401) ToastUtil.showToastShort("网络请求 HTTP ${err.code()} ${err.message()},请稍后重试")
            }
            text.contains("javax.net.ssl") -> ToastUtil.showToastShort("网络ssl异常，请稍后重试")
            text.contains("UnknownHostException") -> ToastUtil.showToastShort("未连接到服务器，请稍后重试")
            isNetException(text) -> ToastUtil.showToastShort("网络请求异常，请稍后重试")
            err is RuntimeException || showRuntimeException(text) ->
                ToastUtil.showToastShort("程序运行异常，请重新安装或联系管理员")
            else -> ToastUtil.showServerErrorToast()
        }
    }

    /** Same toast, from any thread. */
    fun showNetReqErrorUIToast(err: Throwable?) {
        if (Looper.myLooper() == Looper.getMainLooper()) showNetReqErrorToast(err)
        else Handler(Looper.getMainLooper()).post { showNetReqErrorToast(err) }
    }

    /** An OSS image scaled by the server to the given width (default: the screen width). */
    fun resizeOssUrl(url: String?, width: Int? = null): String {
        if (url.isNullOrEmpty() || url.contains("x-oss-process") || !url.startsWith("http")) return url ?: ""
        val w = width ?: CoreConfig.screenWidth
        return url + (if (url.contains("?")) "&" else "?") + "x-oss-process=image/resize,w_$w"
    }

    fun copyText(context: Context?, text: String?, label: String) {
        val cm = (context ?: app()).getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        cm?.setPrimaryClip(ClipData.newPlainText(label, text ?: ""))
        ToastUtil.showToastShort("已复制")
    }

    /** HTML page for rich-text content (papers, protocols): images fit the width. */
    fun getPaperHtmlData(bodyHTML: String?): String =
        "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; height:auto;} body{word-wrap:break-word;}</style></head><body>" +
                (bodyHTML ?: "") + "</body></html>"

    fun getNoMarginHtmlData(bodyHTML: String?): String =
        "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; height:auto;} body{margin:0;padding:0;word-wrap:break-word;}</style></head><body>" +
                (bodyHTML ?: "") + "</body></html>"

    /** Settings shared by the content web views. */
    fun setWebView(webView: WebView?) {
        webView ?: return
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            setSupportZoom(false)
        }
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
    }

    /** Closes a video screen that is still in picture-in-picture mode. */
    fun finishPicInPic() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        ActivityTask.getInstance().activityList.filter { it.isInPictureInPictureMode }.forEach { it.finish() }
    }

    /** Opens an in-app link (push content, message intent, web page path) with this app. */
    fun launchApp(context: Context?, uri: Uri?) {
        uri ?: return
        val ctx: Context = context ?: app()
        val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(ctx.packageName)
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(ctx.packageManager) != null) {
            ctx.startActivity(intent)
        } else {
            LogUtil.writeDebug("无法打开:$uri")
        }
    }

    fun launchApp(context: Context?, path: String?) {
        if (path.isNullOrEmpty()) return
        launchApp(context, Uri.parse(path))
    }

}
