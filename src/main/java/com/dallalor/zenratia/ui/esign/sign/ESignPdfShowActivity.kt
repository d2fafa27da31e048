/*
 * Shows a PDF that is waiting for an e-signature and runs the signing flow for it, keyed by an id
 * passed as the "arg" extra. The companion start checks the network and the id, and may ask for
 * storage permissions, before it launches the screen. initData reads the id, and refreshData asks
 * UserViewModel for the PDF data. The eSignPdfLiveData observer stores the bean, and showAttach
 * either reuses a cached download or downloads the file, then renders it in pdf_view. Tapping
 * submit either routes to AuthInputActivity or requests a signing URL and sets hasGoToSign, so
 * that each later onResume polls the sign state until a signed file arrives and the screen
 * finishes.
 */
package com.dallalor.zenratia.ui.esign.sign

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.CoreConstants
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.Utils
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.ESignPdfBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.esign.auth.AuthInputActivity
import com.dallalor.zenratia.ui.web.PDFWebViewActivity
import com.dallalor.zenratia.ui.web.WebESignAuthActivity
import com.dallalor.zenratia.util.DownloadUtil
import com.dallalor.zenratia.viewmodel.UserViewModel

import java.io.File

import kotlinx.android.synthetic.main.activity_esign_pdf_show.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ESignPdfShowActivity : AppBaseActivity() {

    companion object {
        /**
         * Returns after only a toast when there is no network or the id is null or empty. In the
         * permission branch, only Grant launches the screen; Rationale and Deny just show a toast.
         */
        fun start(context: Context, id: String?) {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                return
            }
            if (id.isNullOrEmpty()) {
                ToastUtil.showToastShort("数据有误")
                return
            }
            // Only BaseActivity callers are asked for storage permissions, and the result is
            // observed with that activity as lifecycle owner; any other Context launches directly
            // without asking.
            if (context is BaseActivity) {
                val livePermissions = LivePermissions(context as AppCompatActivity)
                livePermissions.request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ).observe(context, Observer {
                    when (val result = it) {
                        is PermissionResult.Grant -> {
                            val intent = Intent(context, ESignPdfShowActivity::class.java)
                            intent.putExtra("arg", id)
                            context.startActivity(intent)
                        }
                        is PermissionResult.Rationale -> {
                            ToastUtil.showToastShort("请打开存储权限")
                        }
                        is PermissionResult.Deny -> {
                            ToastUtil.showToastShort("请打开存储权限")
                        }
                    }
                })
            } else {
                val intent = Intent(context, ESignPdfShowActivity::class.java)
                intent.putExtra("arg", id)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Set in initData from the "arg" extra with a non-null assertion, so launching this activity
     * without that extra throws.
     */
    lateinit var ID: String

    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Stays null until eSignPdfLiveData delivers; both retry handlers use it to choose between
     * reloading the data and reopening the file.
     */
    var esignPdf: ESignPdfBean? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_esign_pdf_show
    }

    override fun initData() {
        super.initData()
        ID = intent.getStringExtra("arg")!!
        loadPageHolder = LoadPageHolder(fl_container)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_submit.setOnClickListener(this)
        // Before the data has loaded, this retries the data request; after that, it retries the
        // download or display.
        val btnRight = titlebar.tv_right
        btnRight.text = "重试"
        btnRight.setOnClickListener {
            if (esignPdf == null) {
                refreshData()
            } else {
                showAttach()
            }
        }

        // Errors are dispatched by their type string. For a failed sign-state poll, the guard flag
        // is cleared and another poll is posted 5000 ms later through the app handler, if one
        // exists.
        userViewModel.errorLiveData.observe(this, Observer {
            when (it.type) {
                "getESignStateById" -> {
                    getSignStatusIng = false
                    HlsApp.instance.mHandler?.let { handler ->
                        handler.postDelayed({ getSignStatus() }, 5 * 1_000)
                    }
                }
                "getESignPDFData" -> {
                    showEmptyOrError(loadPageHolder, it)
                }
                else -> {
                    dismissProgressDialog()
                }
            }
        })
        userViewModel.eSignPdfLiveData.observe(this, Observer {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            esignPdf = it
            // Removes every ".pdf" in the name, so "contract.pdf" becomes "contract".
            titlebar.setTitle(it.fileName.replace(".pdf", ""))
            showAttach()
            ll_bottom.visibility = View.VISIBLE
        })
        userViewModel.eSignUrlLiveData.observe(this, Observer {
            dismissProgressDialog()
            WebESignAuthActivity.showActivity(mThis, it)
        })
        // The signed file ends the polling, opens the signed-file viewer and closes this screen.
        userViewModel.eSignedFileLiveData.observe(this, Observer {
            getSignStatusIng = false
            ESignedPdfWebShowActivity.start(mThis, it.fileUrl, it.fileName)
            finish()
        })
        // Once the data is loaded, the error button hands the download URL to the web PDF viewer
        // instead of reloading; this matches the button text set in showAttach.
        loadPageHolder.setErrorButtonClickListener(View.OnClickListener {
            if (esignPdf == null) {
                refreshData()
            } else {
                PDFWebViewActivity.start(mThis, esignPdf?.downloadUrl, esignPdf?.fileName)
            }
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (NetworkUtil.isNetworkAvailable()) {
            when (v?.id) {
                com.dallalor.core.R.id.tv_submit -> {
                    // Users whose authentication equals 1 are sent to AuthInputActivity, and no
                    // sign request is made. Null user info or any other value falls through to
                    // signing.
                    NetDataManager.getUserInfoBean()?.let {
                        if (it.authentication != null && it.authentication == 1) {
                            val context: Context = this@ESignPdfShowActivity
                            val intent = Intent(context, AuthInputActivity::class.java)
                            if (context !is Activity) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            context.startActivity(intent)
                            return
                        }
                    }
                    // Set before the request so that the next onResume, after returning from the
                    // web auth screen, starts polling. The call needs esignPdf and its fileId to
                    // be non-null, or the assertions throw.
                    hasGoToSign = true
                    showProgressDialog()
                    userViewModel.getESignUserUrlData(esignPdf!!.fileId!!, ID)
                }
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    /**
     * The result arrives either through eSignPdfLiveData or through errorLiveData with type
     * "getESignPDFData".
     */
    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        userViewModel.getESignPDFData(ID)
    }

    /**
     * The cache name is the MD5 of the download URL plus ".pdf" in the "doc" folder, so the same
     * URL reuses the stored file and a new URL downloads again. Each download callback switches to
     * the UI thread before it touches any view.
     */
    private fun showAttach() {
        val url = esignPdf!!.downloadUrl
        titlebar.tv_right.visibility = View.VISIBLE
        loadPageHolder.setErrorButtonText("其他方式打开")
        val fileName = Utils.getMD5(url) + ".pdf"
        val file = DownloadUtil.get()!!.getDownLoadFile("doc", fileName)
        LogUtil.writeDebug("文件存在吗?${file.exists()}")
        if (file.exists()) {
            showPDF(file.absolutePath)
        } else {
            LogUtil.writeDebug("开始下载")
            DownloadUtil.get()!!.download(url, "doc", fileName, object : DownloadUtil.OnDownloadListener {
                override fun onDownloadSuccess(path: String) {
                    LogUtil.writeDebug("下载成功")
                    mThis.runOnUiThread {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                        // Opens the path computed above rather than the path passed to the
                        // callback.
                        showPDF(file.absolutePath)
                    }
                }

                override fun onDownloading(progress: Int) {
                    LogUtil.writeDebug("下载中$progress")
                    mThis.runOnUiThread {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
                    }
                }

                override fun onDownloadFailed() {
                    mThis.runOnUiThread {
                        LogUtil.writeDebug("下载失败")
                        ToastUtil.showToastShort("下载失败")
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                        loadPageHolder.setErrorViewText("下载失败")
                    }
                }
            })
        }
    }

    /**
     * Renders with vertical scrolling, with double-tap, annotations and the scroll handle off, no
     * password and zero page spacing.
     */
    private fun showPDF(path: String) {
        pdf_view.visibility = View.VISIBLE
        val pdfFile = File(path)
        pdf_view
            .fromFile(pdfFile)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(false)
            .enableAnnotationRendering(false)
            .password(null)
            .scrollHandle(null)
            .enableAntialiasing(true)
            .spacing(0)
            .load()
    }

    var hasGoToSign = false
    /**
     * Polling starts only after the user has left to sign. The button label is the plain sign text
     * only when authentication equals 2; otherwise, including when user info is null, it shows the
     * unverified label.
     */
    override fun onResume() {
        super.onResume()
        if (hasGoToSign) {
            getSignStatus()
        }
        NetDataManager.getUserInfoBean()?.let {
            if (it.authentication != null && it.authentication == 2) {
                tv_submit.text = "签署协议"
                return
            }
        }
        tv_submit.text = "签署协议(未实名认证)"
    }
    /**
     * Guards against overlapping state requests; the error observer and the signed-file observer
     * clear it.
     */
    var getSignStatusIng = false
    /**
     * Runs only while life_cycle equals the resume constant, so polls posted while the screen is
     * paused are dropped, and onResume starts polling again.
     */
    private fun getSignStatus() {
        if (life_cycle == CoreConstants.LIFE_CYCLE_RESUME) {
            if (!getSignStatusIng) {
                getSignStatusIng = true
                userViewModel.getESignStateById(ID)
            }
        }
    }

    /**
     * A "real_name_success" event reloads the PDF data on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventEntity: EventEntity) {
        when (eventEntity.key) {
            "real_name_success" -> {
                refreshData()
            }
        }
    }
}
