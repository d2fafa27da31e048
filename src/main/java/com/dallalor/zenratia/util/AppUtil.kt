package com.dallalor.zenratia.util

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.easefun.polyv.livecloudclass.scenes.PLVLCCloudClassActivity
import com.easefun.polyv.livecommon.module.config.PLVLiveChannelConfigFiller
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.ProgressDialog
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.CoreConfig
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.bean.HbfqBean
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.bean.StudyItemBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.SP_KEY_LAST_STUDY_PROD
import com.dallalor.zenratia.data.chatAI
import com.dallalor.zenratia.dialog.InputLiveNickDialog
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.ProdActivityInfo
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.ui.coupon.CouponProdListActivity
import com.dallalor.zenratia.ui.live.LiveParamInfo
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.ui.web.WebShareDialog
import com.google.gson.JsonParseException
import com.google.gson.JsonObject
import com.pelrinex.livescenes.feature.login.IPLVSceneLoginManager
import com.pelrinex.livescenes.feature.login.PLVLiveLoginResult
import com.pelrinex.livescenes.feature.login.PLVSceneLoginManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.SocketTimeoutException
import java.text.DecimalFormat
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.ceil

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

    // The live cloud account the playback and live rooms sign in with.
    const val polyvUserId = "YOUR_POLYV_USER_ID"
    const val polyvAppId = "YOUR_POLYV_APP_ID"
    const val polyvAppSecret = "YOUR_POLYV_APP_SECRET"

    /** Image formats the upload accepts. */
    private val whiteListImgFormats = arrayOf("jpg", "jpeg", "png", "bmp", "gif", "webp")

    /** Checks the app's servers and a public site, then tells the user which of them answer. */
    fun checkNet(activity: BaseActivity?) {
        activity ?: return
        GlobalScope.launch(Dispatchers.Main) { checkNetTask(activity) }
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

    /** Shares a web page: the share panel (WeChat friends/moments, QQ/Qzone) with its link, title, text and icon. */
    fun shareUrl(activity: Activity, url: String?, title: String?, desc: String?, icon: String?) {
        // The web page's bridge may leave out the link or the title.
        if (url.isNullOrEmpty()) return
        WebShareDialog(activity, url, title ?: "", desc, icon).show()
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

    /**
     * The shared settings, plus a fixed width in px (0 keeps the layout's), a background colour and a
     * default font size in sp.
     */
    fun setWebView(webView: WebView?, width: Int, bgColor: Int? = null, fontSize: Int? = null) {
        webView ?: return
        setWebView(webView)
        if (width > 0) webView.layoutParams?.width = width
        bgColor?.let { webView.setBackgroundColor(it) }
        fontSize?.let { webView.settings.defaultFontSize = it }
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

    /** Opens an ad's link (splash ad, pop-up picture, home banner) as any in-app link opens. */
    fun gotoAdvert(context: Context?, link: String?) {
        launchApp(context, link)
    }


    /** A picked image's extension ("png", ".PNG") is one the upload accepts. */
    fun isWhiteListImgFormat(extension: String?): Boolean =
        extension != null && extension.trim().trimStart('.').lowercase() in whiteListImgFormats

    fun showImgsNotWhiteList(fileName: String?) {
        ToastUtil.showToastShort("${fileName ?: ""}格式不支持，请选择${whiteListImgFormats.joinToString("、")}格式的图片")
    }

    /** Refreshes a list's adapter; while the list is laying out, on its next frame. */
    fun notifyDataSetChanged(recyclerView: RecyclerView?) {
        recyclerView ?: return
        if (recyclerView.isComputingLayout) {
            recyclerView.post { recyclerView.adapter?.notifyDataSetChanged() }
        } else {
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /** Line breaks and tabs of a name become one space, so a title stays on its lines. */
    fun formatChars(text: String?): String =
        text?.replace(Regex("[\\r\\n\\t]+"), " ")?.trim() ?: ""

    /** "¥99", or "¥99起" when the product has several prices (priceMore 1). */
    @JvmOverloads
    fun getProdPriceStr(price: String?, priceMore: Int = 0): String =
        "¥" + (price ?: "0") + if (priceMore == 1) "起" else ""

    /** Title led by the activity icon: the icon is loaded, then drawn as the first character. */
    fun setProdTitle(textView: TextView, iconUrl: String?, title: String?) {
        val tag = (title ?: "") + (iconUrl ?: "")
        textView.setTag(R.id.tv_prod_name_tag, tag)
        textView.text = title
        if (iconUrl.isNullOrEmpty()) return
        Glide.with(textView.context.applicationContext).asBitmap().load(iconUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // A recycled row may show another product by now.
                    if (textView.getTag(R.id.tv_prod_name_tag) != tag) return
                    val lineHeight = textView.lineHeight
                    val width = if (resource.height > 0) resource.width * lineHeight / resource.height else lineHeight
                    val drawable = android.graphics.drawable.BitmapDrawable(textView.resources, resource)
                    drawable.setBounds(0, 0, width, lineHeight)
                    val sb = SpannableStringBuilder("  ").append(title ?: "")
                    sb.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    textView.text = sb
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /** The activity flag of a product card: the group size, flash sale or the offer; hidden without activity. */
    fun setProdActivity(textView: TextView?, activity: ProdActivityInfo?) {
        textView ?: return
        if (activity == null) {
            textView.text = ""
            textView.visibility = View.GONE
            return
        }
        textView.visibility = View.VISIBLE
        textView.text = when {
            !activity.groupBuyID.isNullOrEmpty() -> "${activity.memberNumber}人成团"
            !activity.flashSaleID.isNullOrEmpty() -> "限时抢购"
            else -> "限时优惠"
        }
    }

    /** "¥" in symbolSize, the whole part in integerSize, the decimals in decimalSize, then the unit. */
    fun setPriceTextSize(textView: TextView, price: String?, symbolSize: Int, integerSize: Int, decimalSize: Int, unit: String?) {
        val value = price ?: ""
        val dot = value.indexOf('.')
        val integer = if (dot >= 0) value.substring(0, dot) else value
        val decimal = if (dot >= 0) value.substring(dot) else ""
        val sb = SpannableStringBuilder()
        appendSized(sb, "¥", symbolSize)
        appendSized(sb, integer, integerSize)
        appendSized(sb, decimal, decimalSize)
        appendSized(sb, unit ?: "", decimalSize)
        textView.text = sb
    }

    /** A discount coupon: "8.5" large, then "折". */
    fun setDiscountText(textView: TextView, discount: String?, largeSize: Int, norSize: Int) {
        val sb = SpannableStringBuilder()
        appendSized(sb, discount ?: "", largeSize)
        appendSized(sb, "折", norSize)
        textView.text = sb
    }

    private fun appendSized(sb: SpannableStringBuilder, text: String, size: Int) {
        if (text.isEmpty()) return
        val start = sb.length
        sb.append(text)
        if (size > 0) sb.setSpan(AbsoluteSizeSpan(size), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** The catalog item an order line buys: its name, led by the icon of its content type (2 document, 3 paper, 4 exam, 5 live, else video). */
    fun setCatalogName(textView: TextView, name: String?, contentType: String?) {
        val icon = when (contentType) {
            "2" -> R.drawable.icon_catalog_text
            "3", "4" -> R.drawable.icon_catalog_edit
            "5" -> R.drawable.icon_catalog_record
            else -> R.drawable.icon_catalog_video_fill_light
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        textView.text = name
    }

    /**
     * One Huabei instalment of amount: the amount over the periods, plus the fee when the buyer bears it (pay 2), each
     * floored to the cent in decimal (2680 × 0.045 / 6 is 20.10, where doubles give 20.0999…).
     */
    fun calHbfq(amount: Double, hb: HbfqBean) {
        if (hb.num <= 0) return
        val decimal = BigDecimal.valueOf(amount)
        hb.priceByInitial = decimal.divide(BigDecimal(hb.num), 2, RoundingMode.FLOOR).toDouble()
        hb.priceByFee = if (hb.pay == 2) {
            decimal.multiply(BigDecimal.valueOf(hb.dRate)).divide(BigDecimal(hb.num), 2, RoundingMode.FLOOR).toDouble()
        } else {
            0.0
        }
        hb.price = StringUtil.formatTwoDecimal(hb.priceByInitial + hb.priceByFee)
    }

    /** The order's payment code as text (1 WeChat, 2 Alipay, 5 Huabei instalments, 7 scan, 10 points). */
    fun formatPaymentText(payment: String?): String = when (payment) {
        "1" -> "微信支付"
        "2" -> "支付宝支付"
        "5" -> "花呗分期"
        "7" -> "扫码支付"
        "10" -> "积分支付"
        else -> ""
    }

    /** A count for a badge: empty is "0", from ten thousand on "1.2万". */
    fun formatNumStr(num: String?): String {
        if (num.isNullOrBlank()) return "0"
        val value = num.trim().toDoubleOrNull() ?: return num
        return if (value >= 10000) DecimalFormat("0.#").format(value / 10000) + "万" else num.trim()
    }

    /** Seconds as minutes with at most one decimal: 90 is "1.5", 120 is "2". */
    fun secondsToMinutes(seconds: Int): String = DecimalFormat("0.#").format(seconds / 60.0)

    /** A duration as "mm:ss", or "HH:mm:ss" from an hour on (or always, with withHour). */
    fun formatTimeInfo(millis: Long, sb: StringBuilder, format: DecimalFormat, withHour: Boolean) {
        sb.setLength(0)
        val totalSeconds = (if (millis < 0) 0 else millis) / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        if (withHour || hours > 0) sb.append(format.format(hours)).append(":")
        sb.append(format.format(minutes)).append(":").append(format.format(seconds))
    }

    /** Days left until the exam date of the area (counting a started day), 0 when none is known or it is past. */
    fun calculateExamDays(areaID: String?): Int {
        val deadline = NetDataManager.examCountDownMap[areaID ?: ""]?.deadline
        if (deadline.isNullOrEmpty()) return 0
        val time = TimeUtil.date2TimeStamp(deadline.take(10), "yyyy-MM-dd")
        if (time <= 0) return 0
        val days = ceil((time - getServerTime()) / (24 * 3600 * 1000.0)).toInt()
        return if (days > 0) days else 0
    }

    /** Status of a live lesson: 1 on air, 2 not started, 3 ended. */
    fun getLiveStatusStr(livingStatus: Int): String = when (livingStatus) {
        1 -> "直播中"
        2 -> "未开始"
        3 -> "已结束"
        else -> ""
    }

    fun showLivingImg(imageView: ImageView?) {
        imageView ?: return
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.icon_study_index_living)
    }

    /** Question types of the exercise bank (questionType). */
    fun getExerciseTypeText(questionType: Int): String = when (questionType) {
        1 -> "单选题"
        2 -> "多选题"
        3 -> "不定项选择题"
        12 -> "填空题"
        13 -> "问答题"
        14 -> "计算题"
        15 -> "应用题"
        else -> ""
    }

    /** Question types of the papers (question_types): 1 single, 2 multiple choice, 3 blanks, 4 answer, 6 true/false. */
    fun getQuestionTypeText(questionTypes: Int): String = when (questionTypes) {
        1 -> "单选题"
        2 -> "多选题"
        3 -> "填空题"
        4 -> "解答题"
        6 -> "判断题"
        else -> ""
    }

    /** A homework question's type (0 objective, 1 blanks, 2 short answer) as the paper's question_types. */
    fun newTypeToOld(type: Int): Int = when (type) {
        0 -> 1
        1 -> 3
        else -> 4
    }

    /** The content web view of a question; a background colour (0 = transparent) and a layout height when given. */
    @JvmOverloads
    fun setPaperWebView(webView: WebView?, backgroundColor: Int? = null, height: Int? = null) {
        webView ?: return
        setWebView(webView)
        backgroundColor?.let { webView.setBackgroundColor(it) }
        height?.let { h ->
            webView.layoutParams?.let {
                it.height = h
                webView.layoutParams = it
            }
        }
    }

    /** The content web view, reporting the height of each loaded page in pixels. */
    fun setAndListenWebView(webView: WebView?, onHeight: (Int) -> Unit) {
        webView ?: return
        setPaperWebView(webView)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                view.post { onHeight((view.contentHeight * view.resources.displayMetrics.density).toInt()) }
            }
        }
    }

    /** Opens a file link in the browser, which downloads it. */
    fun downloadFileByBrowser(context: Context?, url: String?) {
        if (url.isNullOrEmpty()) {
            ToastUtil.showToastShort("文件地址为空")
            return
        }
        val ctx = context ?: app()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(ctx.packageManager) != null) {
            ctx.startActivity(intent)
        } else {
            ToastUtil.showToastShort("未找到可用的浏览器")
        }
    }

    /**
     * Opens a bought product's study catalog. A video record (content type "6") given as the last
     * study opens at that video; StudyCatalogActivity.start opens an "a-b" video ID as live playback.
     */
    @JvmStatic
    @JvmOverloads
    fun gotoStudy(context: Context?, item: StudyBean, lastStudy: StudyItemBean? = null) {
        if (context == null) return
        val info = ProdStudyInfo().apply {
            prodID = item.prodID
            specID = item.prodDetailID
            liveID = item.liveID
            if (lastStudy?.contentType == "6") {
                prodContentID = lastStudy.prodContentID
                videoID = lastStudy.videoID
                videoName = lastStudy.prodContentName
            }
        }
        StudyCatalogActivity.start(context, false, info)
    }

    /**
     * A coupon for chosen products lists them; any other coupon opens the course centre tab.
     */
    @JvmStatic
    fun gotoUseCoupon(activity: Activity, coupon: CouponBean) {
        if (coupon.productsType == 2) {
            CouponProdListActivity.start(activity, coupon.couponsID)
        } else {
            MainGroupActivity.start(activity, MainGroupActivity.INDEX_PROD)
        }
    }

    /** Remembers what was studied last (type 2 document, 3 paper, 6 video or playback). */
    fun saveLastStudyProd(prodID: String?, specID: String?, prodName: String?, targetID: String?, type: String?, targetName: String?) {
        val json = JsonObject().apply {
            addProperty("prodID", prodID)
            addProperty("specID", specID)
            addProperty("prodName", prodName)
            addProperty("targetID", targetID)
            addProperty("type", type)
            addProperty("targetName", targetName)
            addProperty("time", getServerTime())
        }
        SharePreferencesUtil.saveString(SP_KEY_LAST_STUDY_PROD, json.toString())
    }

    /** The floating AI chat entry shows while the AI chat is switched on. */
    fun initAiChatEntry(entry: LottieAnimationView?) {
        entry ?: return
        if (chatAI) {
            entry.setImageResource(R.drawable.icon_ai_chat_entry)
            entry.visibility = View.VISIBLE
        } else {
            entry.visibility = View.GONE
        }
    }

    /** Points the user once at the AI chat entry; false when it isn't shown (entry hidden, or guided before). */
    fun showAiChatGuideLayout(activity: Activity, entry: LottieAnimationView?): Boolean {
        if (entry == null || entry.visibility != View.VISIBLE || activity.isFinishing) return false
        if (SharePreferencesUtil.getBoolean(SP_KEY_GUIDE_AI_CHAT)) return false
        SharePreferencesUtil.saveBoolean(SP_KEY_GUIDE_AI_CHAT, true)
        val page = GuidePage.newInstance()
            .addHighLight(entry)
            .setEverywhereCancelable(false)
            .setLayoutRes(R.layout.layout_guide_ai_chat, R.id.tv_i_know)
        NewbieGuide.with(activity)
            .setLabel(SP_KEY_GUIDE_AI_CHAT)
            .alwaysShow(true)
            .addGuidePage(page)
            .show()
        return true
    }

    private const val SP_KEY_GUIDE_AI_CHAT = "guide_ai_chat"

    /** Opens the app's customer service chat in WeChat. */
    fun gotoService() {
        WeChatUtil.openService(SERVICE_URL)
    }

    fun gotoService(activity: Activity?) {
        gotoService()
    }

    /** The same, counted for the page it was opened from. */
    fun gotoService(from: String) {
        GlobalScopeNetManager.submitPointData(from, "客服")
        gotoService()
    }

    private const val SERVICE_URL = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"

    /** Starts the app afresh at its launcher screen (a push whose link could not be opened). */
    fun startDefaultActivity() {
        val ctx = app()
        val intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    /** The cause the live SDK gave for a failure. */
    fun getPlvErrorMessage(throwable: Throwable?): String? =
        throwable?.let { it.message ?: it.toString() }

    /** Network failures of the live rooms are shown but not reported to the server. */
    fun filterPLVError(errorMessage: String?): Boolean = isNetException(errorMessage)

    /** The live rooms sign their logins with the device time: a clock far off the server's is pointed out. */
    fun tryShowTimeError() {
        if (abs(System.currentTimeMillis() - getServerTime()) > 5 * 60 * 1000L) {
            ToastUtil.showToastShort("手机时间与网络时间不一致，请校准手机时间后重试")
        }
    }

    /** Plays a live lesson's recording: signs in to the playback room, then opens it. */
    fun gotoPolyvLiveback(
        context: Context?, channel: String?, vid: String?, catalogID: String?, prodContentID: String?,
        prodID: String?, specID: String?, problemStatus: Int?, videoName: String?
    ) {
        context ?: return
        if (channel.isNullOrBlank()) {
            ToastUtil.showToastShort("回放频道号为空")
            return
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        val progressDialog = ProgressDialog(context, "正在进入回放...")
        progressDialog.show()
        PLVSceneLoginManager().loginPlayback(
            polyvAppId, polyvAppSecret, polyvUserId, channel.trim(), vid,
            GotoPolyvLivebackListener(
                progressDialog, polyvUserId, polyvAppId, polyvAppSecret, prodID ?: "", specID ?: "", vid,
                videoName ?: "", catalogID ?: "", prodContentID ?: "", problemStatus, context, channel
            )
        )
    }

    /**
     * Enters a live lesson. A user without a nickname is asked for one first (InputLiveNickDialog calls
     * back with nickChecked); the trial time is checked before the room opens.
     */
    @JvmOverloads
    fun startLiveRoom(context: Context?, info: LiveParamInfo, nickChecked: Boolean = false) {
        context ?: return
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        if (info.channelID.isNullOrBlank()) {
            ToastUtil.showToastShort("直播频道号为空")
            return
        }
        if (!nickChecked && NetDataManager.userInfoBean?.nickname.isNullOrBlank()) {
            InputLiveNickDialog.show(context, info)
            return
        }
        finishPicInPic()
        val progressDialog = ProgressDialog(context, "正在进入直播间...")
        progressDialog.show()
        GlobalScope.launch(Dispatchers.Main) {
            gotoPolyvLiveRoomTask(
                info.liveID ?: "", progressDialog, context, info.channelID, info.prodID ?: "",
                info.specID ?: "", info.liveName ?: ""
            )
        }
    }

    /** Signs in to the live room and opens it; maxTime (ms) caps an unbought lesson's trial. */
    fun loginPlvLive(
        context: Context, channel: String, prodID: String, specID: String, liveID: String, liveName: String,
        progressDialog: android.app.Dialog, maxTime: Long?
    ) {
        PLVSceneLoginManager().loginLive(polyvAppId, polyvAppSecret, polyvUserId, channel.trim(),
            object : IPLVSceneLoginManager.OnLoginListener<PLVLiveLoginResult> {
                override fun onLoginSuccess(result: PLVLiveLoginResult?) {
                    progressDialog.dismiss()
                    result ?: return ToastUtil.showToastShort("登录直播间失败")
                    PLVLiveChannelConfigFiller.setupAccount(polyvUserId, polyvAppId, polyvAppSecret)
                    val info = LiveParamInfo().apply {
                        this.channelID = channel.trim()
                        this.prodID = prodID
                        this.specID = specID
                        this.liveID = liveID
                        this.liveName = liveName
                        this.trySeeLeftTime = maxTime ?: 0L
                    }
                    val launch = PLVLCCloudClassActivity.launchLive(
                        context, channel.trim(), result.channelTypeNew,
                        NetDataManager.userInfoBean?.nickname, result.langType, info
                    )
                    if (!launch.isSuccess) ToastUtil.showToastShort(launch.errorMessage)
                }

                override fun onLoginFailed(msg: String?, throwable: Throwable?) {
                    progressDialog.dismiss()
                    val exception = getPlvErrorMessage(throwable)
                    val errorMessage = "直播 ${msg ?: ""}${if (exception == null || exception == msg) "" else ",$exception"}"
                    ToastUtil.showToastShort(errorMessage)
                    if (!filterPLVError(errorMessage)) {
                        GlobalScopeNetManager.postLocalErrInfoToServer("保利威直播 $errorMessage", "保利威直播")
                    }
                    tryShowTimeError()
                }
            })
    }

}
