/*
 * Shows one news article whose id arrives in the "arg" extra: initData reads the id, sets up the
 * LoadPageHolder and calls refreshData, which asks NewsViewModel for the detail. The observers
 * registered in bindEvent either hand errors to showEmptyOrError or store the result in detailBean
 * and call fillData. fillData fills the title, send time and click count, then configures the
 * WebView and loads the body wrapped by getHtmlData. detailBean is shared between fillData and the
 * share button, which does nothing until a detail has arrived. reLayout widens the side margins on
 * pad-sized screens in landscape, both at start and after a configuration change.
 */
package com.dallalor.zenratia.ui.news

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.NewsDetailBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.NewsViewModel

/**
 * 新闻详情
 */
class NewsDetailActivity : AppBaseActivity() {

    companion object {
        /**
         * The id goes into the "arg" extra that initData reads back. Starting an activity from a
         * non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that
         * case.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, NewsDetailActivity::class.java)
                .apply {
                    putExtra("arg", id)
                }
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in initData before refreshData runs, because refreshData and both observers call
     * it.
     */
    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Lazy, so the ViewModel is fetched from this activity's store on first use and then reused.
     */
    private val newsViewModel by lazy {
        ViewModelProvider(this as ViewModelStoreOwner).get(NewsViewModel::class.java)
    }

    lateinit var id: String
    /**
     * Stays null until the first detail emission; the share click does nothing while it is null.
     */
    var detailBean: NewsDetailBean? = null

    override fun getLayoutResId(): Int = R.layout.activity_news_detail

    override fun initData() {
        super.initData()
        // The !! throws if the activity was started without the "arg" extra.
        id = intent.getStringExtra("arg")!!
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container)).apply {
            setBackgroundClickEnable(false)
        }
        refreshData()
        reLayout()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)
        newsViewModel.errorLiveData.observe(this){
            showEmptyOrError(loadPageHolder, it)
        }
        // Each emission replaces detailBean and re-renders the whole page, including reloading the
        // WebView.
        newsViewModel.newsDetailLiveData.observe(this) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            detailBean = it
            fillData()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.iv_share -> {
                if (NetworkUtil.isNetworkAvailable()){
                    detailBean?.let {
                        //处理缩略图
                        val bean = it
                        var litpic = bean.litpic
                        if (!litpic.isNullOrEmpty() && !litpic.startsWith("http")) {
                            litpic = "http:${bean.litpic}"
                        }
                        // The title!! throws if the detail has no title.
                        NewsShareDialog(mThis, bean.url, bean.title!!, bean.description, litpic).show()
                    }
                }else{
                    ToastUtil.showNetUnAvailableToast()
                }

            }
            else -> {

            }
        }
    }

    /**
     * Switches the page to loading before the request; the result comes back only through the
     * observers in bindEvent.
     */
    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        newsViewModel.getNewsDetail(id)
    }

    fun fillData() {
        detailBean?.let { bean ->
            findViewById<TextView>(R.id.tv_news_title).text = bean.title
            findViewById<TextView>(R.id.tv_send_time).text = StringBuilder()
                .apply {
                    append("发布时间: ")
                    try {
                        // senddate is treated as seconds and scaled to milliseconds, so "90"
                        // becomes 90000. A non-numeric value makes toLong throw, and the raw
                        // string is shown instead.
                        append(TimeUtil.getyMdForamtStr(bean.senddate.toLong() * 1000))
                    } catch (e: Exception) {
                        append(bean.senddate)
                    }
                }
            findViewById<TextView>(R.id.tv_click_count).text = StringBuilder()
                .apply {
                    append("阅读量: ")
                    append(bean.click)
                }
            // Runs on every fillData, so the settings and clients are applied again before each
            // load.
            initWebView()
            // The body!! throws if the body is null. A null base URL means relative links in the
            // body have nothing to resolve against.
            findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, getHtmlData(bean.body!!), "text/html", "utf-8", null)
            // The share icon is shown only for a non-empty url; both null and "" hide it.
            if (bean.url?.isNotEmpty()==true){
                findViewById<ImageView>(R.id.iv_share).visibility = View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.iv_share).visibility = View.GONE
            }
        }
    }

    /**
     * Configures the article WebView with JavaScript and DOM storage on and single-column layout
     * at a fixed 14px font and 100% text zoom. It installs a client that cancels on SSL errors and
     * sends clicked links out of the WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        findViewById<WebView>(R.id.web_view).settings.run {
            this.domStorageEnabled = true
            this.blockNetworkImage = false
            this.savePassword = false
            this.defaultTextEncodingName = "utf-8"
            this.builtInZoomControls = false
            this.loadWithOverviewMode = false
            this.builtInZoomControls = false
            this.javaScriptEnabled = true
            this.allowFileAccess = true
            this.setNeedInitialFocus(true)
            this.javaScriptCanOpenWindowsAutomatically = true
            this.loadsImagesAutomatically = true
            this.javaScriptCanOpenWindowsAutomatically = true
            this.setSupportZoom(true)
            this.useWideViewPort = false
            this.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            this.defaultFontSize = 14
            this.textZoom = 100
            this.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        findViewById<WebView>(R.id.web_view).apply {
            webViewClient = object : WebViewClient() {
                override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                    handler.cancel()
                }

                // Each link tapped in the article goes to an ACTION_VIEW intent, and returning
                // true stops the WebView from navigating itself. For schemes other than http the
                // activity also finishes. Any exception, such as no app handling the scheme, is
                // swallowed and the article stays open.
                @Deprecated("syntax")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    try {
                        startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                        if (!url.startsWith("http") && !url.startsWith("https")) {
                            finish()
                        }
                    } catch (e: Exception) {

                    }
                    return true
                }
            }

            webChromeClient = object : WebChromeClient() {
            }
            requestFocusFromTouch()
        }
    }

    /**
     * Wraps the body fragment in a full HTML page with a device-width viewport that blocks user
     * scaling. Images are stretched to the content width with proportional height, and the body
     * gets 13px margins.
     */
    private fun getHtmlData(bodyHTML: String): String {
        val head = "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:100%; height:auto;} body{margin:13px;}</style>" +
                "</head><body>"
        val foot = "</body></html>"
        return head + bodyHTML + foot
    }

    /**
     * Does anything only when AppUtil.isFitPadUI is true. In landscape each side margin is a sixth
     * of the screen width, so a 2400px-wide screen gets 400px on each side and 1600px of content;
     * otherwise the margins are reset to 0. If the layout params are not MarginLayoutParams,
     * nothing changes except the relayout request.
     */
    private fun reLayout() {
        if (AppUtil.isFitPadUI()) { // 适配大屏PAD布局
            var marginH = 0
            val params = findViewById<LinearLayout>(R.id.ll_content_container).layoutParams as? ViewGroup.MarginLayoutParams
            if (PolyvScreenUtils.isLandscape(mThis)) {
                marginH = UIUtil.getDisplayMetrics(mThis).widthPixels / 6
            }
            params?.leftMargin = marginH
            params?.rightMargin = marginH
            findViewById<LinearLayout>(R.id.ll_content_container).requestLayout()
        }
    }

    /**
     * Called only for configuration changes the activity handles itself. Margins are recomputed
     * after a rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        reLayout()
    }
}
