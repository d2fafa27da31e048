/*
 * Shows a feedback form for a product video: the user picks one feedback type from tags loaded
 * through ProductsViewModel, writes text and may attach up to six images. Picked images are
 * compressed into thumbnail files on a background thread, and the thumbnail paths go into
 * compressList. On submit the form is checked and a ReqFeedbackBean is filled in. If there are
 * images, they are uploaded one by one with the storage signature held by the view model, and the
 * feedback is sent with the resulting attachments. The UI thread and the compression thread share
 * selectedList, compressList and pickRound, and every access to them is synchronized on
 * compressList. The reqIng flag blocks a second submit until the request succeeds or fails.
 */
package com.dallalor.zenratia.ui.feedback

import android.widget.FrameLayout
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.FileUriUtils
import com.dallalor.core.util.GlideEngine
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.core.view.flowlayout.TagFlowLayout
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.entity.AliOssBean
import com.dallalor.zenratia.entity.FileAttach
import com.dallalor.zenratia.entity.UploadRespEntity
import com.dallalor.zenratia.entity.req.ReqFeedbackBean
import com.dallalor.zenratia.net.uploader.FileUploadManager
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.address.HelpActivity
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.common.ImageSelectAdapter
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

/**
 * 视频反馈
 */
class VideoFeedbackActivity : SelectImageBaseActivity(), TextWatcher {
    /**
     * Caps the picker selection, and the "empty_add" tile is shown only while imageDatas holds
     * fewer entries than this.
     */
    val MAX_NUMBER = 6 // 图片最大可选数量

    /**
     * Read from the launch intent in initData; prodID is required and the other three may be null.
     */
    lateinit var prodID: String
    var prodSpecsDetailID: String? = null
    var videoID: String? = null
    var channelID: String? = null

    /**
     * selectedList holds source paths of accepted images, and imageDatas holds the same paths in
     * the same order, followed by the "empty_add" tile when there is room. compressList holds
     * thumbnail paths produced by compressAllPic.
     */
    lateinit var imageAdapter: ImageSelectAdapter
    lateinit var imageDatas: ArrayList<String>
    lateinit var selectedList: ArrayList<String>
    lateinit var compressList: ArrayList<String>
    // Counts the picks; a compression thread of an earlier pick adds nothing to the current lists.
    private var pickRound = 0
    /**
     * Shared buffer for both counter labels; it is cleared before each use.
     */
    lateinit var sbCount: StringBuilder
    /**
     * Created on the first submit and reused afterwards, so fields from an earlier attempt carry
     * over unless they are overwritten.
     */
    var reqBean: ReqFeedbackBean? = null
    /**
     * Positions of the selected tags, reported by TagFlowLayout; with a max select count of 1 it
     * holds at most one index.
     */
    var selectTypeSet: HashSet<Int>? = null
    /**
     * Types from the server; tag position i in the flow layout maps to types[i].
     */
    var types: ArrayList<DataBean>? = null

    /**
     * Passed back to the picker as the preselection and kept index-aligned with selectedList.
     */
    lateinit var selectMediaList: ArrayList<LocalMedia>

    /**
     * Number of files uploaded in the current chain, which is also the index of the next file to
     * upload in compressList.
     */
    var countSuccess = 0
    var attachList: ArrayList<FileAttach>? = null

    /**
     * Set when a submit starts; the error, upload-failure and success paths all clear it.
     */
    var reqIng = false

    private lateinit var loadPageHolder: LoadPageHolder

    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }

    companion object {
        /**
         * channelID is put into the intent only when it is non-empty, so initData reads null
         * otherwise.
         */
        fun start(
            context: Context, prodID: String,
            prodSpecsDetailID: String?, videoID: String?,
            channelID: String? = null
        ) {
            val i = Intent(context, VideoFeedbackActivity::class.java)
            i.putExtra("prodID", prodID)
            i.putExtra("prodSpecsDetailID", prodSpecsDetailID)
            i.putExtra("videoID", videoID)
            if (channelID != null && channelID.isNotEmpty()) {
                i.putExtra("channelID", channelID)
            }
            context.startActivity(i)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_video_feedback

    override fun initData() {
        super.initData()
        // Throws if the activity was started without a prodID extra.
        prodID = intent.getStringExtra("prodID")!!
        prodSpecsDetailID = intent.getStringExtra("prodSpecsDetailID")
        videoID = intent.getStringExtra("videoID")
        channelID = intent.getStringExtra("channelID")

        selectedList = ArrayList()
        compressList = ArrayList()
        imageDatas = ArrayList()
        selectMediaList = ArrayList()
        sbCount = StringBuilder()

        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        // Six columns on the pad layout, three otherwise.
        val span = if (AppUtil.isFitPadUI()) 6 else 3
        findViewById<RecyclerView>(R.id.rv_grid).layoutManager = GridLayoutManager(mThis, span)

        findViewById<TagFlowLayout>(R.id.tag_flow).setMaxSelectCount(1)
        val listener: ImageSelectAdapter.ImageClickListener = object :
            ImageSelectAdapter.ImageClickListener {
            // Positions below selectedList.size are real images; the tile after them is the add
            // tile, which shows the permission dialog instead.
            override fun clickPic(postion: Int) {
                if (postion < selectedList.size) {
                    showLargeImage(postion)
                } else {
                    showDialogRequestImagePermissions("需要获取你的存储和相机权限，用以拍摄或选择相册图片")
                }
            }

            override fun delPic(position: Int) {
                // The removal runs under the lock, so the compression thread never checks
                // contains() while the list is changing.
                val path: String = synchronized(compressList) { selectedList.removeAt(position) }
                // Only absolute paths get thumbnails, found by the same getThumbnailPath rule used
                // in compressAllPic, so the matching entry can be removed by value.
                if (path.startsWith("/")) {
                    val thumPath: String = AppFileUtil.getThumbnailPath(File(path))
                    val f = File(thumPath)
                    synchronized(compressList) { compressList.remove(f.absolutePath) }
                }
                // Removes the same position from the parallel lists to keep them aligned.
                selectMediaList.removeAt(position)
                imageDatas.removeAt(position)
                // Brings back the add tile after deleting from a full grid; for example, six
                // images and no tile become five images plus the tile.
                if (imageDatas.indexOf("empty_add") < 0 && imageDatas.size < MAX_NUMBER) {
                    imageDatas.add("empty_add")
                }
                imageAdapter.notifyDataSetChanged()
                changePicCount()
            }
        }
        imageAdapter = ImageSelectAdapter(listener)
        imageDatas.add("empty_add")
        imageAdapter.data = imageDatas
        findViewById<RecyclerView>(R.id.rv_grid).adapter = imageAdapter

        // Starts the first load of feedback types.
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<LinearLayout>(R.id.ll_content_root).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<EditText>(R.id.et_input).addTextChangedListener(this)
        findViewById<TextView>(R.id.tv_help_center).setOnClickListener(this)

        productsViewModel.run {
            // An error from any request closes the progress dialog and unlocks submit, but only a
            // failed type load changes the page state.
            errorLiveData.observe(this@VideoFeedbackActivity) {
                if (it.type == "getFeedbackType") {
                    showEmptyOrError(loadPageHolder, it)
                }
                dismissProgressDialog()
                reqIng = false
            }
            // types is stored even when the list is empty, and an empty list shows the empty page.
            feedbackTypeLiveData.observe(this@VideoFeedbackActivity) {
                types = it
                if (it.isNullOrEmpty()) {
                    showEmptyOrError(loadPageHolder)
                } else {
                    updateTypeAdapter()
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
            }
            // A signature is used only while a submit is running, since submit requests one when
            // no signature is cached; the upload chain then starts from the first thumbnail.
            aliossSignLiveData.observe(this@VideoFeedbackActivity) {
                if (!reqIng) return@observe
                countSuccess = 0
                attachList?.clear()
                val path: String? = compressList.get(countSuccess)
                uploadPic(path)
            }
            // A successful submit closes the screen.
            submitFeedbackLiveData.observe(this@VideoFeedbackActivity) {
                dismissProgressDialog()
                ToastUtil.showToastShort("反馈成功")
                reqIng = false
                finish()
            }
        }
        // Rebuilds the adapter so each tag's selected look follows the new set.
        findViewById<TagFlowLayout>(R.id.tag_flow).setOnSelectListener {
            selectTypeSet = it
            updateTypeAdapter()
        }
    }

    /**
     * 初始化页面数据
     */
    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        productsViewModel.getFeedbackType("playFeedback")
    }

    /**
     * Names are added in the order of types, so tag positions match indexes into types, and the
     * previous selection is restored on the new adapter.
     */
    private fun updateTypeAdapter() {
        val list = ArrayList<String>()
        types?.forEach {
            list.add(it.name)
        }
        val adapter = FeedbackTypeAdapter(layoutInflater, list)
        findViewById<TagFlowLayout>(R.id.tag_flow).adapter = adapter
        adapter.setSelectedList(selectTypeSet)
    }

    /**
     * 跳转到大图浏览模式
     */
    private fun showLargeImage(position: Int) {
        KeyBoardUtil.hideKeyBoard(mThis as Activity?)
        // Opens the pager with the original image paths, not the thumbnails.
        ImagePagerActivity.showActivity(mThis, selectedList, position, true)
    }

    /**
     * Request code 5 is matched in onActivityResult. The current media are passed as the
     * preselection, so the result is the full new set rather than an addition to it.
     */
    override fun selectPic() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setLanguage(0)
            .isPreviewImage(false)
            .setSelectedData(selectMediaList)
            .setSelectionMode(2) // 多选
            .setMaxSelectNum(MAX_NUMBER)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(5)
    }

    /**
     * 修改加载图片的动态
     */
    private fun changePicCount() {
        sbCount.setLength(0)
        // Shows a count such as "3/6 张".
        sbCount.append(selectedList.size).append("/").append(MAX_NUMBER).append(" 张")
        findViewById<TextView>(R.id.tv_pic_count).text = sbCount
    }

    /**
     * 压缩所有图片
     */
    private fun compressAllPic(round: Int) {
        // Takes a snapshot under the lock and then compresses outside it, so slow work does not
        // block the UI thread's list changes.
        val paths = synchronized(compressList) { ArrayList(selectedList) }
        if (paths.isNotEmpty()) {
            for (path in paths) {
                val thumPath: String = AppFileUtil.getThumbnailPath(File(path))
                val f = File(thumPath)
                // An existing thumbnail is reused without compressing again, but its path is still
                // added below.
                if (!f.exists()) {
                    LogUtil.writeDebug("需要压缩")
                    BitmapUtils.compressPicToFile(
                        File(path), f,
                        HlsApp.getInstance().screenWidth, HlsApp.getInstance().screenHeight, 1024 * 2048
                    )
                } else {
                    LogUtil.writeDebug("不需要压缩")
                }
                synchronized(compressList) {
                    // Results are dropped if the user picked again (pickRound moved on) or deleted
                    // this image meanwhile. For example, a thread started in round 1 adds nothing
                    // once a new pick makes it round 2.
                    if (round == pickRound && selectedList.contains(path)) {
                        compressList.add(f.getAbsolutePath())
                    }
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the image picker result with request code 5 is handled; an empty selection leaves
        // the current images unchanged.
        if (Activity.RESULT_OK == resultCode && requestCode == 5) {
            val selectList: ArrayList<LocalMedia>? = PictureSelector.obtainSelectorList(data)
            if (selectList != null && selectList.isNotEmpty()) {
                selectMediaList.clear()
                // A new pick replaces every list. Raising pickRound under the lock stops any
                // running compression thread from adding stale thumbnails.
                synchronized(compressList) {
                    selectedList.clear()
                    compressList.clear()
                    pickRound++
                }
                imageDatas.clear()
                for (media: LocalMedia in selectList) {
                    var fileUrl: String
                    // Prefers the real file path and falls back to the media path; a path not
                    // starting with "/" is treated as a content URI and resolved to a file path.
                    fileUrl = if (media.getRealPath() != null && media.getRealPath().length > 0) {
                        media.getRealPath()
                    } else {
                        media.path
                    }
                    if (!fileUrl.startsWith("/")) {
                        fileUrl = FileUriUtils(mThis).getFilePathByUri(Uri.parse(fileUrl))
                    }
                    val file = File(fileUrl)
                    if (file.exists()) {
                        // Takes the text after the last dot, for example "jpg" from "a.b.jpg"; a
                        // name without a dot gives an empty string.
                        val ext = file.name.substringAfterLast('.', "")
                        if (AppUtil.isWhiteListImgFormat(ext)) {
                            synchronized(compressList) { selectedList.add(fileUrl) }
                            imageDatas.add(fileUrl)
                            selectMediaList.add(media)
                        } else {
                            AppUtil.showImgsNotWhiteList(file.name)
                        }
                    } else {
                        // A file that cannot be found is skipped, and the app settings screen is
                        // opened.
                        ToastUtil.showToastShort("照片读取失败，请重新开启一下存储权限")
                        SystemUtil.goIntentSetting(this)
                    }
                }
                // The add tile appears only below six entries.
                if (imageDatas.size < MAX_NUMBER) {
                    imageDatas.add("empty_add")
                }
                imageAdapter.notifyDataSetChanged()
                changePicCount()
                // The round is captured before the thread starts, so the thread compares against
                // the pick that started it.
                val round = pickRound
                object: Thread() {
                    override fun run() {
                        super.run()
                        compressAllPic(round)
                    }
                }.start()
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ll_content_root -> {
                KeyBoardUtil.hideKeyBoard(mThis as Activity?)
            }
            R.id.tv_help_center -> {
                val context: Context = this
                val intent = Intent(context, HelpActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
            R.id.tv_submit -> {
                // Checks run in order: network first, then an in-progress submit, then the form
                // fields.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                if (reqIng) {
                    return
                }
                if (reqBean == null) {
                    reqBean = ReqFeedbackBean()
                }
                reqBean!!.feedbackContent = findViewById<EditText>(R.id.et_input).text.toString().trim()
                reqBean!!.appVersion = ApplicationUtil.getAppVersionName(mThis)
                reqBean!!.feedbackClient = Build.BRAND + "-" + Build.MODEL//客户端
                reqBean!!.clientVersion = Build.VERSION.RELEASE//--客户端版本号

                reqBean!!.phoneVersion = if (SystemUtil.isPadDevice()) "android-pad" else "android-phone"
                // The single selected tag index picks the question ID and type from types.
                types.let {
                    if (!it.isNullOrEmpty() && !selectTypeSet.isNullOrEmpty()) {
                        val i = selectTypeSet!!.iterator().next()
                        reqBean!!.feedbackQuestionID = types!![i].ID
                        reqBean!!.feedbackQuestionType = types!![i].type
                    }
                }
                reqBean!!.prodID = prodID
                reqBean!!.prodSpecsDetailID = prodSpecsDetailID
                reqBean!!.videoID = videoID
                reqBean!!.channelID = channelID

                // Both text and a question type are required, and the type is set only when a tag
                // was selected.
                if (reqBean!!.feedbackContent.isNullOrEmpty() || reqBean!!.feedbackQuestionType.isNullOrEmpty()) {
                    ToastUtil.showToastShort("请完善您的信息")
                    return
                }
                reqIng = true
                submit()
            }
        }
    }

    /**
     * 提交数据，如果图片不为空需要先上传图片
     */
    private fun submit() {
        // Blocks submit until every selected image has a thumbnail; for example, three selected
        // and two compressed shows the "still processing" toast.
        if (synchronized(compressList) { compressList.size < selectedList.size }) {
            ToastUtil.showToastShort("图片处理中，请稍后再提交")
            reqIng = false
            return
        }
        showProgressDialog()
        // With images, uploading starts at once if a signature is cached; otherwise it starts from
        // the signature observer once getAliossSignature delivers. Without images, an empty
        // attachment list is sent.
        if (compressList.isNotEmpty()) {
            if (productsViewModel.aliossSignLiveData.value != null) { // 上传阿里云需要用到
                countSuccess = 0
                attachList?.clear()
                val path: String? = compressList.get(countSuccess)
                uploadPic(path)
            } else {
                productsViewModel.getAliossSignature("feedback")
            }
        } else {
            reqBean!!.feedAttach = ArrayList()
            productsViewModel.submitFeedback(reqBean!!)
        }
    }

    /**
     * 上传阿里云
     */
    private fun uploadPic(filePath: String?) {
        // Uploads run one after another: each success records an attachment and starts the next
        // path from compressList. After the last one, the feedback is submitted. For two images,
        // success gives countSuccess 1, so index 1 is uploaded; countSuccess then becomes 2, and
        // submitFeedback runs.
        FileUploadManager.uploadFile(
            productsViewModel.aliossSignLiveData.value as AliOssBean, filePath!!, object : FileUploaderListener {
                override fun onSuccess(resp: UploadRespEntity?) {
                    countSuccess++
                    if (attachList == null) {
                        attachList = ArrayList()
                    }
                    val fileAttach = FileAttach()
                    fileAttach.fileUrl = resp?.fullUrl
                    fileAttach.fileName = resp?.filename
                    // fileSize is the byte length of the uploaded thumbnail file, as a string.
                    fileAttach.fileSize = File(filePath).length().toString() + ""
                    attachList?.add(fileAttach)
                    if (countSuccess < compressList.size) {
                        val path: String? = compressList.get(countSuccess)
                        uploadPic(path)
                    } else {
                        reqBean!!.feedAttach = attachList
                        productsViewModel.submitFeedback(reqBean!!)
                    }
                }

                // A failure stops the chain and unlocks submit; the next submit clears attachList
                // and starts again from index 0.
                override fun onFailed(obj: Any?) {
                    dismissProgressDialog()
                    ToastUtil.showToastShort("上传失败:" + obj)
                    reqIng = false
                }
            })
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Updates the "n/200" counter and retries the type request on each edit while types is still
     * null.
     */
    override fun afterTextChanged(s: Editable?) {
        val content = findViewById<EditText>(R.id.et_input).text.toString()
        sbCount.setLength(0)
        sbCount.append(content.length).append("/200")
        findViewById<TextView>(R.id.tv_input_count).text = sbCount
        if (types == null) {
            productsViewModel.getFeedbackType("playFeedback")
        }
    }

    /**
     * An inner class, so getView can read the activity's selectTypeSet to mark each tag as
     * selected.
     */
    inner class FeedbackTypeAdapter(var inflater: LayoutInflater, datas: MutableList<String>?)
        : TagAdapter<String>(datas) {
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val v = inflater.inflate(R.layout.adapter_common_tag, parent, false)
            val tvName = v.findViewById<TextView>(R.id.tv_tag)
            tvName.text = t
            tvName.isSelected = selectTypeSet?.contains(position) == true
            return v
        }
    }
}
