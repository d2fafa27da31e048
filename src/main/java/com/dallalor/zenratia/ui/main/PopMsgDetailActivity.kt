/*
 * Shows one pushed message: the title bar comes from an intent extra and the message body is
 * rendered as HTML in a WebView. The companion start method puts title and body into the extras
 * "arg" and "arg1". initData reads them back, sets up the WebView client and settings, wraps the
 * body with getHtmlData and loads it without a base URL. Links starting with http stay in the
 * WebView, other schemes go to the system, and Back first steps through the WebView history.
 */
package com.dallalor.zenratia.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R

class PopMsgDetailActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_help_detail

    override fun initData() {
        super.initData()
        val pushTitle = intent.getStringExtra("arg")
        val pushContent = intent.getStringExtra("arg1")
        // An empty title is treated like a missing one and gets the fixed default text.
        if (pushTitle != null && pushTitle.isNotEmpty()) {
            //设置title
            findViewById<TitleBar>(R.id.titlebar).title = pushTitle
        } else {
            findViewById<TitleBar>(R.id.titlebar).title = "消息详情"
        }

        findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            // On any certificate error the request is cancelled rather than continued.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                handler.cancel()
            }

            // Returning false lets the WebView load the URL itself, and startsWith("http") already
            // matches https. Any other scheme is sent to the system as a browsable VIEW intent
            // with component and selector cleared, and then this screen closes. If no app accepts
            // it, the exception is ignored. In both of those cases true is returned, so the
            // WebView never loads a non-http URL.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                //拦截用webview加载
                if (url.startsWith("http") || url.startsWith("https")) {
                    return false
                }
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    startActivity(intent)
                    finish()
                } catch (e: Exception) {
                }

                return true
            }
        }

        findViewById<WebView>(R.id.web_view).webChromeClient = object : WebChromeClient() {
        }

        findViewById<WebView>(R.id.web_view).requestFocusFromTouch()
        // Several settings are assigned twice, and the last assignment is the one in effect, so
        // overview mode ends up on while zoom controls stay off.
        val wbsettings = findViewById<WebView>(R.id.web_view).settings
        wbsettings.blockNetworkImage = false
        wbsettings.savePassword = false
        wbsettings.defaultTextEncodingName = "utf-8"
        wbsettings.builtInZoomControls = false
        wbsettings.loadWithOverviewMode = false     //自适应屏幕
        wbsettings.builtInZoomControls = false
        wbsettings.javaScriptEnabled = true
        wbsettings.allowFileAccess = false
        wbsettings.setNeedInitialFocus(true)
        wbsettings.javaScriptCanOpenWindowsAutomatically = true
        wbsettings.loadWithOverviewMode = true
        wbsettings.loadsImagesAutomatically = true     //图片显示
        //是否允许JavaScript打开新的window
        wbsettings.javaScriptCanOpenWindowsAutomatically = true
        //关闭缓存
        wbsettings.setAppCacheEnabled(false)
        //设置缓存地址
        wbsettings.setAppCachePath("")
        //设置是否支持Zoom
        wbsettings.setSupportZoom(true)
        //设置是否使用广角导航视图
        wbsettings.useWideViewPort = true
        //设置显示结构
        wbsettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //设置默认字体大小
        wbsettings.defaultFontSize = 14
        // Mixed content mode exists only from Lollipop, and ALWAYS_ALLOW lets http resources load
        // inside the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wbsettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // pushContent is asserted non-null, so starting this screen without the "arg1" extra
        // throws here; start always supplies it because msgContent is non-nullable. With a null
        // base URL the page resolves relative links against about:blank.
        findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, getHtmlData(pushContent!!), "text/html", "utf-8", null)
    }

    /**
     * Wraps the fragment in a full page. The viewport meta fits it to the device width and blocks
     * user scaling, the style stretches every img to the page width with proportional height and
     * removes default margins, and an empty paragraph adds a blank line above the body.
     */
    private fun getHtmlData(bodyHTML: String): String {
        return("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;}</style></head><body><p>&nbsp;</p>" +
                bodyHTML + "</body></html>")
    }

    /**
     * Back steps through the WebView history while there is any, for example after following a
     * link, and leaves the screen only when there is none.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.web_view).canGoBack())
            findViewById<WebView>(R.id.web_view).goBack()
        else
            super.onBackPressed()
    }

    companion object {
        /**
         * msgTitle may be null, in which case the default title is shown.
         */
        fun start(context: Context, msgTitle: String?, msgContent: String) {
            val intent = Intent(context, PopMsgDetailActivity::class.java)
            intent.putExtra("arg", msgTitle)
            intent.putExtra("arg1", msgContent)
            context.startActivity(intent)
        }
    }
}
