/*
 * Shows a signed PDF inside a WebView by loading a bundled HTML viewer page and passing the PDF
 * address to it as the query string. The start method launches the screen with the URL and the
 * file name as extras, after a storage permission request when the caller is a BaseActivity.
 * initData reads those extras, sets the title, configures the WebView and shows the PDF. bindEvent
 * wires a retry button and user view model observers that can replace the current file and reload
 * the viewer.
 */
package com.dallalor.zenratia.ui.esign.sign

import android.widget.FrameLayout
import android.Manifest
import android.content.Context
import android.content.Intent
import android.webkit.WebView

import androidx.lifecycle.ViewModelProvider

import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.ESignedFileBean
import com.dallalor.zenratia.ui.web.WebESignAuthActivity
import com.dallalor.zenratia.viewmodel.UserViewModel

class ESignedPdfWebShowActivity : AppBaseActivity() {

    companion object {
        fun start(context: Context, fileUrl: String?, fileName: String?) {
            // Only a BaseActivity gets the permission request, because the result is observed with
            // that activity as lifecycle owner; any other Context launches the screen directly,
            // with no request.
            val activity = if (context is BaseActivity) context else null
            if (activity != null) {
                LivePermissions(activity).request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                    .observe(activity) {
                        // Both Rationale and Deny show the same toast and do not open the screen;
                        // only Grant launches it.
                        when (it) {
                            is PermissionResult.Grant -> {
                                val intent =
                                    Intent(context, ESignedPdfWebShowActivity::class.java).apply {
                                        // The keys "arg" (URL) and "arg1" (name) must match the
                                        // ones initData reads back.
                                        putExtra("arg", fileUrl)
                                        putExtra("arg1", fileName)
                                    }
                                context.startActivity(intent)
                            }
                            is PermissionResult.Rationale -> {
                                ToastUtil.showToastShort("请打开存储权限")
                            }
                            is PermissionResult.Deny -> {
                                ToastUtil.showToastShort("请打开存储权限")
                            }
                        }
                    }
            } else {
                val intent = Intent(context, ESignedPdfWebShowActivity::class.java).apply {
                    putExtra("arg", fileUrl)
                    putExtra("arg1", fileName)
                }
                context.startActivity(intent)
            }
        }
    }

    private val userViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    var esignPdf: ESignedFileBean? = null
    private lateinit var loadPageHolder: LoadPageHolder

    override fun initData() {
        super.initData()
        val intent = intent
        val pdfUrl = intent.getStringExtra("arg")
        val pdfName = intent.getStringExtra("arg1")
        // A missing or empty URL ends the screen at once; the return skips all WebView and title
        // setup.
        if (pdfUrl == null || pdfUrl.isEmpty()) {
            ToastUtil.showToastShort("数据异常")
            finish()
            return
        }
        esignPdf = ESignedFileBean().apply {
            fileUrl = pdfUrl
        }
        esignPdf?.fileName = pdfName
        if (pdfName != null && pdfName.isNotEmpty()) {
            // The title drops every ".pdf" occurrence, so "contract.pdf" becomes "contract". A
            // null or empty name leaves the layout's title unchanged.
            findViewById<TitleBar>(R.id.titlebar).title = pdfName.replace(".pdf", "")
        }
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        findViewById<WebView>(R.id.web_view).settings.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = true
            setSupportZoom(true)
            builtInZoomControls = true
            useWideViewPort = true		//將圖片調整到適合webview的大小
            displayZoomControls = false
        }
        if (esignPdf == null)
            refreshData()
        else
            showPDF()
        // Asks ActivityTask to finish every open ESignPdfShowActivity and WebESignAuthActivity
        // once this viewer has been set up.
        ActivityTask.getInstance().finishAllActivity(ESignPdfShowActivity::class.java)
        ActivityTask.getInstance().finishAllActivity(WebESignAuthActivity::class.java)
    }

    override fun bindEvent() {
        super.bindEvent()
        // The right title button reruns the same choice as initData, so a failed load can be
        // retried.
        findViewById<TitleBar>(R.id.titlebar).tv_right.apply {
            text = "重试"
            setOnClickListener {
                if (esignPdf == null)
                    refreshData()
                else
                    showPDF()
            }
        }
        //错误
        userViewModel.errorLiveData.observe(this) {
            showEmptyOrError(loadPageHolder, it)
        }
        // A file from the view model replaces esignPdf, clears the loading state and retitles the
        // screen before the viewer reloads.
        userViewModel.eSignedFileLiveData.observe(this) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            esignPdf = it
            findViewById<TitleBar>(R.id.titlebar).title = it.fileName.replace(".pdf", "")

            showPDF()
        }
    }

    private fun showPDF() {
        val pdfUrl = esignPdf!!.fileUrl
        LogUtil.writeDebug("pdfUrl:$pdfUrl")
        val url =
            if (pdfUrl != null && pdfUrl.startsWith("http")) "file:///android_asset/pdfexueshi/index.html?$pdfUrl" else "file:///android_asset/pdfexueshi/index.html?file://$pdfUrl"
        LogUtil.writeDebug("打开文件:$url")
        findViewById<WebView>(R.id.web_view).loadUrl(url)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_esigned_pdf_web_show
    }
}
