/*
 * Shows one study document whose DocParamInfo arrives in the "arg" extra. The companion start()
 * checks the network and storage permissions before it launches the screen. initData reads the
 * argument and asks StudyViewModel for the detail. The detail observer in bindEvent then calls
 * showAttach, which renders the document by type: a PDF is cached and downloaded before display,
 * images are stacked in a scroll view, and URLs are handed to a web screen. Collecting goes
 * through UserViewModel, guarded by the collectIng flag. Study time is tracked in reqBean: it is
 * created and stamped by showAttach, restamped in onStart and sent by recordStudyFlow from onStop,
 * with flowID taken from an EventBus event.
 */
package com.dallalor.zenratia.ui.document

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider

import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.glide.ImageUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.util.Utils
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.entity.DocDetailEntity
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.ui.appraise.AppraiseActivity
import com.dallalor.zenratia.ui.appraise.AppraiseContentBean
import com.dallalor.zenratia.ui.setting.PrivacySettingActivity
import com.dallalor.zenratia.ui.web.PDFWebViewActivity
import com.dallalor.zenratia.ui.web.WebOtherActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.DownloadUtil
import com.dallalor.zenratia.viewmodel.StudyViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel

import java.io.File
import java.util.Locale

import kotlinx.android.synthetic.main.activity_doc_show.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DocShowActivity : AppBaseActivity() {

    /**
     * Created on first access with this activity as owner, so the instance whose LiveData
     * bindEvent observes is the same one refreshData asks for the detail.
     */
    private val studyViewModel: StudyViewModel by lazy {
        ViewModelProvider(this).get(StudyViewModel::class.java)
    }
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    /**
     * Stays null until docDetailLiveData delivers. The title retry button and the error button use
     * null to choose between reloading the detail and reopening the attachment.
     */
    var docDetail: DocDetailEntity? = null

    companion object {
        /**
         * Returns with a toast when offline. For a BaseActivity context, the screen opens and the
         * last study product is saved only after a permission Grant. Any other context opens the
         * screen directly, with no permission check and no saveLastStudyProd.
         */
        fun start(context: Context, doc: DocParamInfo) {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                return
            }

            val baseAct = context as? BaseActivity
            baseAct?.apply {
                if (AppUtil.isForbidPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || AppUtil.isForbidPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                ) {
                    val intent = Intent(this, PrivacySettingActivity::class.java)
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    ToastUtil.showToastShort("请先打开存储权限")
                    return
                }
                // The casts require the BaseActivity to also be an AppCompatActivity and a
                // LifecycleOwner. The observer is bound to that lifecycle.
                LivePermissions(context as AppCompatActivity)
                    .request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .observe((context as LifecycleOwner)) {
                        when (it) {
                            is PermissionResult.Grant -> {
                                Intent(context, DocShowActivity::class.java).apply {
                                    putExtra("arg", doc)
                                    context.startActivity(this)
                                }
                                // The product name falls back to docName when prodName is null or
                                // empty; for example, prodName "" with docName "A" saves "A".
                                AppUtil.saveLastStudyProd(
                                    doc.prodID,
                                    doc.prodSpecsDetailID,
                                    if (doc.prodName.isNullOrEmpty()) doc.docName else doc.prodName,
                                    doc.docID,
                                    "2",
                                    doc.docName
                                )
                            }
                            is PermissionResult.Rationale -> {
                                ToastUtil.showToastShort("请打开存储权限")
                            }
                            is PermissionResult.Deny -> {
                                ToastUtil.showToastShort("请打开存储权限")
                            }
                        }
                    }

            } ?: Intent(context, DocShowActivity::class.java).apply {
                putExtra("arg", doc)
                context.startActivity(this)
            }

        }
    }

    /**
     * Assigned in initData from the "arg" extra; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var doc: DocParamInfo
    private lateinit var loadPageHolder: LoadPageHolder
    override fun getLayoutResId(): Int = R.layout.activity_doc_show

    override fun initData() {
        super.initData()
        // The cast throws if the extra is missing or of another type, so the activity must be
        // started with a DocParamInfo, as start() does.
        doc = intent.getSerializableExtra("arg") as DocParamInfo
        titlebar.setTitle(doc.docName)
        updateCollectView()

        // The holder must exist before refreshData, which puts it into the LOADING state.
        loadPageHolder = LoadPageHolder(fl_container)
        refreshData()

        // Only isAppraise == 1 selects the first label; every other value, including 0, selects
        // the second.
        if (doc.isAppraise == 1) {
            tv_appraise.text = "已评价"
        } else {
            tv_appraise.text = "评价"
        }
    }


    override fun bindEvent() {
        super.bindEvent()
        ll_collect.setOnClickListener(this)
        ll_appraise.setOnClickListener(this)
        // Sends any running study flow first. It then reloads the detail if none has arrived, or
        // re-renders the attachment otherwise.
        titlebar.tv_right.apply {
            text = "重试"
            setOnClickListener {
                recordStudyFlow()
                if (docDetail == null) {
                    refreshData()
                } else showAttach()
            }
        }
        // Only errors typed "getDocDetail" hide the bottom bar and show the error page; other
        // StudyViewModel errors are ignored here.
        studyViewModel.errorLiveData.observe(this@DocShowActivity, {
            if ("getDocDetail" == it.type) {
                ll_bottom.visibility = View.GONE
                line.visibility = View.GONE
                showEmptyOrError(loadPageHolder, it)
            }
        })
        // Any UserViewModel error releases the collect lock so the next tap can try again.
        userViewModel.errorLiveData.observe(this@DocShowActivity, {
            collectIng = false
        })
        userViewModel.collectLiveData.observe(this@DocShowActivity, {
            // collectIng is released by these two result observers and by the error observer
            // above. The click handler ignores taps while it is set.
            collectIng = false
            // Local state becomes 1 only after the server confirms; updateCollectView treats any
            // other value as not collected.
            doc?.isCollect = 1
            updateCollectView()
            ToastUtil.showToastShort("收藏成功")
        })
        userViewModel.delCollectLiveData.observe(this@DocShowActivity, {
            collectIng = false
            doc?.isCollect = 2
            updateCollectView()
            ToastUtil.showToastShort("取消成功")
        })
        // A null detail shows EMPTY. Otherwise the collect state is synced from the server, the
        // attachment is rendered, and the bottom bar is shown only when the user is logged in.
        studyViewModel.docDetailLiveData.observe(this@DocShowActivity, {
            this.docDetail = it
            if (docDetail == null) loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                doc?.isCollect = it.isCollect
                updateCollectView()
                showAttach()
                if (loginState) {
                    ll_bottom.visibility = View.VISIBLE
                    line.visibility = View.VISIBLE
                } else {
                    ll_bottom.visibility = View.GONE
                    line.visibility = View.GONE
                }
            }
        })

        // Before any detail arrives this retries the load. After a failed download, it opens
        // pdfUrl in PDFWebViewActivity; showAttach relabels the button for that case.
        loadPageHolder.setErrorButtonClickListener {
            if (docDetail == null) refreshData()
            else PDFWebViewActivity.start(mThis, pdfUrl, doc.docName)
        }
    }

    /**
     * Every handled click requires the network. The appraise branch checks it a second time before
     * building its bean.
     */
    override fun onClick(v: View?) {
        super.onClick(v)

        if (NetworkUtil.isNetworkAvailable()) {
            when (v?.id) {
                com.zenratia.A6072114656807.R.id.ll_collect -> {
                    if (collectIng) return
                    collectIng = true
                    // isCollect 1 makes the tap remove the collection; any other value adds one,
                    // and only the add call carries prodSpecsDetailID.
                    if (doc.isCollect == 1) userViewModel.delCollect(doc.docID, 4)
                    else userViewModel.collect(doc.docID, 4, doc.prodSpecsDetailID)
                }
                com.zenratia.A6072114656807.R.id.ll_appraise -> {
                    if (NetworkUtil.isNetworkAvailable()) {
                        // The appraise target reuses the same docID, type value 4 and spec ID as
                        // the collect calls.
                        val appraiseBean = AppraiseContentBean()
                        appraiseBean.targetID = doc.docID
                        appraiseBean.targetType = 4
                        appraiseBean.prodSpecsID = doc.prodSpecsDetailID
                        appraiseBean.targetName = doc.docName
                        AppraiseActivity.start(mThis, appraiseBean)
                    } else {
                        ToastUtil.showNetUnAvailableToast()
                    }
                }
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }

    }

    /**
     * The result arrives later through docDetailLiveData or errorLiveData, both observed in
     * bindEvent.
     */
    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        studyViewModel.getDocDetail(doc.docID)
    }

    /**
     * Reads only doc.isCollect, so it must run after doc is set and again after each collect
     * result.
     */
    private fun updateCollectView() {
        if (1 == doc.isCollect) {
            tv_collect.text = "已收藏"
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_collected, 0, 0, 0)
            tv_collect.setTextColor(resources.getColor(R.color.color_yellow))
        } else {
            tv_collect.text = "收藏"
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_collect, 0, 0, 0)
            tv_collect.setTextColor(resources.getColor(R.color.gray3))
        }
    }


    /**
     * Null until showAttach meets a PDF or IMG type, which replaces it with a fresh bean. The URL
     * and unrecognized branches leave it unchanged.
     */
    private var reqBean: ReqStudyFlowBean? = null
    /**
     * Filled by the event_study_flow_save event; supplies the flowID copied into reqBean.
     */
    var firstFlowBean: ReqStudyFlowBean? = null
    var collectIng = false
    /**
     * The first attachment URL of a PDF document, which the error button opens in the web viewer.
     */
    var pdfUrl: String? = null
    private fun showAttach() {
        // Trimmed and uppercased with Locale.ROOT, so " pdf " matches. The branches are tested in
        // order, so a type containing both PDF and IMG takes the PDF branch.
        val docType = docDetail?.docType?.trim()?.toUpperCase(Locale.ROOT)
        if (docType.isNullOrEmpty()) return
        when {
            docType.contains("PDF") -> {
                reqBean = ReqStudyFlowBean()
                // Only the first attachment is used for PDFs.
                val url: String? = docDetail?.attachList?.firstOrNull()?.attach

                if (url?.isNotEmpty() == true) {
                    pdfUrl = url
                    titlebar.tv_right.visibility = View.VISIBLE
                    loadPageHolder.setErrorButtonText("其他方式打开")
                    // The cache name is the MD5 of the URL plus ".pdf", so reopening the same URL
                    // reuses the stored file without downloading it again.
                    val beautyFileName = Utils.getMD5(url)
                    // 实际存储名
                    val fileName = "$beautyFileName.pdf"
                    val d = DownloadUtil.get()
                    // An existing file in the "doc" directory is shown at once, skipping the
                    // download.
                    val file: File = d!!.getDownLoadFile("doc", fileName)
                    LogUtil.writeDebug("文件存在吗?" + file?.exists())
                    if (file?.exists() == true) {
                        showPDF(file.absolutePath)
                    } else {
                        // 下载文件
                        LogUtil.writeDebug("开始下载")
                        // The callbacks switch to the UI thread with runOnUiThread before touching
                        // views.
                        DownloadUtil.get()!!.download(url, "doc", fileName, object : DownloadUtil.OnDownloadListener {
                            override fun onDownloadSuccess(path: String) {
                                LogUtil.writeDebug("下载成功")
                                mThis.runOnUiThread {
                                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                                    // Shows the precomputed file, which has the same directory and
                                    // name passed to download.
                                    showPDF(file.absolutePath)
                                }
                            }

                            override fun onDownloading(progress: Int) {
                                LogUtil.writeDebug("下载中$progress")
                                mThis.runOnUiThread {
                                    // Every progress report sets LOADING again.
                                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
                                }
                            }

                            override fun onDownloadFailed() {
                                mThis.runOnUiThread {
                                    LogUtil.writeDebug("下载失败")
                                    ToastUtil.showToastShort("下载失败")
                                    // The ERROR state exposes the error button, which was
                                    // relabelled above and opens pdfUrl.
                                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                                    loadPageHolder.setErrorViewText("下载失败")
                                }
                            }
                        })

                    }
                } else {
                    // Returning here skips the stamping below, so the new reqBean gets no start
                    // time or IDs from this call.
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    loadPageHolder.setEmptyViewText("文件不存在")
                    return
                }
            }
            docType.contains("IMG") -> {
                reqBean = ReqStudyFlowBean()
                pdf_view.visibility = View.GONE
                sv_img.visibility = View.VISIBLE
                if (docDetail?.attachList?.isNotEmpty() == true) {
                    // Each attachment becomes an ImageView, sized to the screen width and appended
                    // in list order.
                    val screenWidth = UIUtil.getDisplayMetrics(mThis).widthPixels
                    docDetail?.attachList?.forEach {
                        val iv = ImageView(mThis)
                        ImageUtil.loadImgToSWidthSize(mThis, iv, it.attach, screenWidth)
                        ll_img_container.addView(iv)
                    }
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
            }
            docType.contains("URL") -> {
                // URL documents go to the web screen and this activity finishes, so reqBean is not
                // replaced.
                WebOtherActivity.showActivity(mThis, docDetail?.url)
                finish()
            }
            else -> {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                loadPageHolder.setEmptyViewText("不识别的文件")
            }
        }

        // The start time comes from server time; recordStudyFlow later parses this string with the
        // pattern yyyy-MM-dd HH:mm:ss.
        reqBean?.apply {
            flowStartTime = TimeUtil.getyMdHmsFormatStr(AppUtil.getServerTime())
            flowID = firstFlowBean?.flowID
            prodID = doc.prodID
            prodSpecsDetailID = doc.prodSpecsDetailID
            documentID = doc.docID
        }
    }

    /**
     * Restamps the start time each time the screen becomes visible, so each visible period is sent
     * as its own flow by onStop.
     */
    override fun onStart() {
        super.onStart()
        reqBean?.apply {
            flowStartTime = TimeUtil.getyMdHmsFormatStr(AppUtil.getServerTime())
            flowID = firstFlowBean?.flowID
        }
    }

    /**
     * Study time is sent only for logged-in users.
     */
    override fun onStop() {
        super.onStop()
        if (loginState) {
            recordStudyFlow()
        }
    }

    /**
     * Skips sending when the start time, prodID or documentID is null or empty. Duration is whole
     * seconds, truncated: a start of 10:00:00 and a server end of 10:01:30.500 give 90500 ms /
     * 1000 = 90. Clearing flowStartTime afterwards makes a second call, such as the retry button
     * followed by onStop, send nothing until onStart or showAttach restamps it.
     */
    fun recordStudyFlow() {
        if (reqBean?.flowStartTime.isNullOrEmpty() || reqBean?.prodID.isNullOrEmpty() || reqBean?.documentID.isNullOrEmpty()) return

        val startTime = TimeUtil.date2TimeStamp(reqBean?.flowStartTime, "yyyy-MM-dd HH:mm:ss")
        val endTime = AppUtil.getServerTime()
        reqBean?.apply {
            duration = ((endTime - startTime) / 1000).toInt()
            GlobalScopeNetManager.recordStudyFlow(this)
            flowStartTime = ""
        }
    }

    /**
     * Swaps the image scroll view for the PDF view. Pages scroll vertically, with double-tap zoom
     * and annotations off and no password.
     */
    private fun showPDF(path: String) {
        pdf_view.visibility = View.VISIBLE
        sv_img.visibility = View.GONE
        val file = File(path)
        pdf_view.fromFile(file)
            .enableSwipe(true) // allows to block changing pages using swipe
            .swipeHorizontal(false)
            .enableDoubletap(false)
            .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
            .password(null)
            .scrollHandle(null)
            .enableAntialiasing(true) // improve rendering a little bit on low-res screens
            // spacing between pages in dp. To define spacing color, set view background
            .spacing(0)
            .load()
    }

    /**
     * Runs on the main thread. A saved study flow is accepted only when its documentID is
     * non-empty and its prodID matches this doc. Its flowID reaches reqBean at the next onStart or
     * showAttach, not immediately.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "appraise_success" -> {//评价成功
            }
            "event_study_flow_save" -> {
                (event.value as? ReqStudyFlowBean)?.let {
                    if (it?.documentID?.isNotEmpty() == true && it.prodID == doc.prodID) {
                        firstFlowBean = it
                        LogUtil.writeDebug("拿到资料流程ID:${firstFlowBean?.flowID}")
                    }
                }
            }
        }
    }
}
