/*
 * Opens a PDF in a WebView by passing its location as the query string of a viewer page bundled in
 * assets. The companion start checks its input and the network, then launches with the URL in
 * extra "arg" and an optional title in "arg1". initData reads both back, builds the viewer URL and
 * loads it. bindEvent turns the title bar's right text into a retry button that rebuilds the same
 * URL from pdfUrl.
 */
package com.dallalor.zenratia.ui.web

import android.content.Context
import android.content.Intent
import android.view.View
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import kotlinx.android.synthetic.main.activity_web_pdf.*

/**
 * 通过 assets 中的查看器页面显示网络或本地 PDF
 */
class PDFWebViewActivity: BaseActivity() {
    companion object {
        /**
         * Shows a toast and never starts the activity when url is null or empty, or when the
         * network is unavailable, even for a local file. The title extra is only added when it is
         * non-empty.
         */
        fun start(context: Context, url: String?, title: String?) {
            if (url == null || url.isEmpty()){
                ToastUtil.showToastShort("数据异常")
                return
            }

            if(!NetworkUtil.isNetworkAvailable()){
                ToastUtil.showNetUnAvailableToast()
                return
            }
            val intent = Intent(context, PDFWebViewActivity::class.java)
            intent.putExtra("arg", url)
            if(title!= null && title.isNotEmpty()){
                intent.putExtra("arg1", title)
            }
            context.startActivity(intent)
        }
    }

    // Filled from the "arg" extra in initData and read again by the retry listener, so both build
    // the same viewer URL.
    var pdfUrl: String? = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_web_pdf;
    }

    override fun initView() {
        super.initView()
        val settings = web_view.settings
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = true
        settings.allowUniversalAccessFromFileURLs = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.displayZoomControls = false
    }

    override fun initData() {
        super.initData()
        val title: String? = intent.getStringExtra("arg1")
        titlebar.setTitle(title)
        pdfUrl = intent.getStringExtra("arg")
        LogUtil.writeDebug("---pdfUrl:$pdfUrl")
        val url: String = if(pdfUrl?.startsWith("http") == true){ //网络
            "file:///android_asset/pdfexueshi/viewer.html?$pdfUrl"
        } else {//本地
            "file:///android_asset/pdfexueshi/viewer.html?file://$pdfUrl"
        }
        web_view.loadUrl(url)
        LogUtil.writeDebug("url:$url")
    }

    override fun bindEvent() {
        super.bindEvent()
        val tv_right = titlebar.tv_right
        tv_right.text = "重试"
        tv_right.visibility = View.VISIBLE
        tv_right.setOnClickListener {
            val url: String = if(pdfUrl?.startsWith("http") == true){ //网络
                "file:///android_asset/pdfexueshi/viewer.html?$pdfUrl"
            } else {//本地
                "file:///android_asset/pdfexueshi/viewer.html?file://$pdfUrl"
            }
            web_view.loadUrl(url)
        }
    }
}
