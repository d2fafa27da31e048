/*
 * Shows the web page given by URL, keeping http and https links in the web view and using each
 * loaded page's title as the title bar's. showActivity passes the URL as the "arg" extra. initData
 * reads it, closes with a toast when it is missing, and otherwise sets up the view and loads the
 * page. Back steps through the page history before closing, and the web view is destroyed with the
 * screen.
 */
package com.dallalor.zenratia.ui.web

import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.util.AppUtil

/**
 * The e-sign service's own page (real-name check or signing) in a web view. The screens that open
 * it poll the result themselves and close it with ActivityTask once it is done.
 */
class WebESignAuthActivity : AppBaseActivity() {

    companion object {
        fun showActivity(context: Context, url: String?) {
            val intent = Intent(context, WebESignAuthActivity::class.java)
            intent.putExtra("arg", url)
            context.startActivity(intent)
        }
    }

    private lateinit var webView: WebView

    override fun getLayoutResId(): Int {
        return R.layout.activity_web_esign_auth
    }

    override fun initData() {
        super.initData()
        val url = intent.getStringExtra("arg")
        if (url.isNullOrEmpty()) {
            ToastUtil.showToastShort("数据异常")
            finish()
            return
        }
        // webView is assigned only after the URL check, so a screen closed for a missing URL never
        // initializes it.
        webView = findViewById(R.id.web_view)
        AppUtil.setWebView(webView)
        // Replaces the always-allow mixed-content mode that AppUtil.setWebView sets with
        // compatibility mode.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url
                if (uri.scheme == "http" || uri.scheme == "https") {
                    // False lets the web view load web links itself.
                    return false
                }
                // Other schemes belong to apps (the e-sign or payment app); they open outside.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: Exception) {
                    // startActivity throws when no app handles the scheme; the user gets this
                    // toast instead of a crash.
                    ToastUtil.showToastShort("未安装相应应用")
                }
                // True stops the web view from loading the link, whether or not an app opened it.
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (!title.isNullOrEmpty()) {
                    // Empty titles are skipped, so the bar keeps its last title.
                    findViewById<TitleBar>(R.id.titlebar).setTitle(title)
                }
            }
        }
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        // The check covers screens closed before webView was set.
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        if (::webView.isInitialized) {
            webView.destroy()
        }
        super.onDestroy()
    }
}
