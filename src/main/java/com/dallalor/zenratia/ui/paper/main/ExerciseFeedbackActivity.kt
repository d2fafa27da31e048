/*
 * Lets the user report a problem with an exercise. It loads feedback types from ProductsViewModel
 * into a single-choice tag list, takes up to six gallery images, and sends the text, the chosen
 * type, device details and the uploaded image attachments. A background thread compresses each
 * picked image to a thumbnail file. A lock on compressList and a pick counter make the thread drop
 * work that a later pick or a deletion has replaced. Submitting waits until every picked image has
 * a thumbnail, fetches an upload signature if none is cached, uploads the files one after another,
 * and only then calls submitFeedback.
 */
package com.dallalor.zenratia.ui.paper.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.FileUriUtils
import com.dallalor.core.util.GlideEngine
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.core.view.flowlayout.TagFlowLayout
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.entity.FileAttach
import com.dallalor.zenratia.entity.UploadRespEntity
import com.dallalor.zenratia.entity.req.ReqFeedbackBean
import com.dallalor.zenratia.net.uploader.FileUploadManager
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.common.ImageSelectAdapter
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.language.LanguageConfig
import java.io.File

/**
 * 试卷纠错/问题反馈
 */
class ExerciseFeedbackActivity : SelectImageBaseActivity(), TextWatcher {
    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }
    /**
     * Caps both the picker selection and the grid; the grid shows the add placeholder only while
     * fewer than this many images are listed.
     */
    val MAX_NUMBER = 6
    /**
     * Built up by uploadPic in the order of compressList and attached to the request once the last
     * upload succeeds; cleared before each upload run.
     */
    var attachList: ArrayList<FileAttach>? = null
    lateinit var tv_right: TextView
    lateinit var exid: String
    var subjectID: String? = null
    var exGroupID: String? = null
    var types: ArrayList<DataBean>? = null
    /**
     * Positions into types chosen in the tag list; tag_flow allows one selection, so the submit
     * code reads only the first element.
     */
    var selectTypeSet: HashSet<Int>? = null
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Number of files uploaded in the current run, which is also the index in compressList of the
     * next file to upload.
     */
    var countSuccess: Int = 0

    /**
     * Absolute paths of the picked images, index-aligned with selectMediaList and with imageDatas
     * minus its trailing placeholder; writes happen under the compressList lock because the
     * compression thread reads it.
     */
    lateinit var selectedList: ArrayList<String>
    /**
     * Thumbnail paths produced by compressAllPic; submission treats the images as ready only when
     * this list is as long as selectedList.
     */
    lateinit var compressList: ArrayList<String>
    // Counts the picks; a compression thread of an earlier pick adds nothing to the current lists.
    private var pickRound = 0
    /**
     * Grid items: the picked paths followed by an "empty_add" entry while room remains.
     */
    lateinit var imageDatas: ArrayList<String>
    lateinit var selectMediaList: ArrayList<LocalMedia>
    lateinit var imageAdapter: ImageSelectAdapter
    /**
     * Shared buffer for both the image counter and the character counter texts.
     */
    lateinit var sbCount: StringBuilder

    override fun initData() {
        super.initData()
        // The !! throws if the intent lacks exid; start always puts it.
        this.exid = intent.getStringExtra("exid")!!
        this.subjectID = intent.getStringExtra("subjectID")
        // When no group id is held, the exercise id is used as the group id.
        if (StringUtil.isEmpty(this.exGroupID)) {
            this.exGroupID = this.exid
        }

        this.tv_right = (findViewById<TitleBar>(R.id.titlebar)).tv_right
        this.tv_right.text = "提交"

        selectedList = arrayListOf()
        compressList = arrayListOf()
        imageDatas = arrayListOf()
        selectMediaList = arrayListOf()
        sbCount = StringBuilder()

        // Wraps fl_container so the loading, empty and error states replace the content while
        // feedback types load.
        loadPageHolder = LoadPageHolder(
            findViewById<FrameLayout>(R.id.fl_container) as ViewGroup,
            arrayOfNulls<View>(0)
        )
        loadPageHolder.setEmptyViewText("反馈类型空空如也")

        //init pic
        val spanCount = if (AppUtil.isFitPadUI()) 6 else 3
        // Pad layouts get six columns, enough for every image in one row; phones get three.
        findViewById<RecyclerView>(R.id.rv_grid).layoutManager =
            androidx.recyclerview.widget.GridLayoutManager(mThis, spanCount)

        // Limits the type tags to a single choice, which the submit code relies on.
        findViewById<TagFlowLayout>(R.id.tag_flow).maxSelectCount = 1

        imageAdapter = ImageSelectAdapter(
            object : ImageSelectAdapter.ImageClickListener {
                override fun clickPic(position: Int) {
                    // Positions below selectedList.size are picked images; the one beyond them is
                    // the add placeholder, which goes through the permission request instead.
                    if (position < selectedList.size) {
                        showLargeImage(position)
                    } else {
                        showDialogRequestImagePermissions("需要获取你的存储和相机权限，用以拍摄或选择相册图片")
                    }
                }

                override fun delPic(position: Int) {
                    // Removing under the same lock as the compression thread keeps its contains
                    // check consistent; the thumbnail path is removed too, so compressList never
                    // counts a dropped image.
                    val remove = synchronized(compressList) { selectedList.removeAt(position) }
                    if (remove.startsWith("/")) {
                        val compressFile = File(AppFileUtil.getThumbnailPath(File(remove)))
                        synchronized(compressList) { compressList.remove(compressFile.absolutePath) }
                    }

                    // Removing the same position from the other lists keeps them aligned with
                    // selectedList.
                    selectMediaList.removeAt(position)
                    imageDatas.removeAt(position)
                    // Deleting from a full grid of six leaves no placeholder, so one is appended
                    // again.
                    if (imageDatas.indexOf("empty_add") < 0 && imageDatas.size < MAX_NUMBER) {
                        imageDatas.add("empty_add")
                    }
                    imageAdapter.notifyDataSetChanged()
                    changePicCount()
                }
            }
        )
        imageDatas.add("empty_add")
        imageAdapter.data = imageDatas
        findViewById<RecyclerView>(R.id.rv_grid).adapter = imageAdapter

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()

        findViewById<LinearLayout>(R.id.ll_content_root).setOnClickListener(this)
        tv_right.setOnClickListener(this)
        findViewById<EditText>(R.id.et_input).addTextChangedListener(this)

        productsViewModel.run {
            // Only an error from the type request changes the page state; any error also ends the
            // in-flight submission so the user can submit again.
            errorLiveData.observe(this@ExerciseFeedbackActivity, androidx.lifecycle.Observer {
                if (it.type == "getFeedbackType") {
                    showEmptyOrError(loadPageHolder, it)
                }
                dismissProgressDialog()
                reqIng = false
            })

            feedbackTypeLiveData.observe(
                this@ExerciseFeedbackActivity,
                androidx.lifecycle.Observer {
                    types = it
                    // The submit button is made visible only once a non-empty type list arrives.
                    if (it.isNullOrEmpty()) {
                        showEmptyOrError(loadPageHolder)
                    } else {
                        updateTypeAdapter()
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                        tv_right.visibility = View.VISIBLE
                    }
                })

            aliossSignLiveData.observe(
                this@ExerciseFeedbackActivity,
                androidx.lifecycle.Observer {
                    // The signature is acted on only while a submission is in progress, so a value
                    // delivered at any other time, such as one already held when the observer
                    // attaches, starts no upload.
                    if (!reqIng) return@Observer
                    countSuccess = 0
                    attachList?.clear()
                    // Starts the upload chain at the first thumbnail; uploadPic continues through
                    // the rest.
                    uploadPic(compressList[countSuccess])
                })

            submitFeedbackLiveData.observe(
                this@ExerciseFeedbackActivity,
                androidx.lifecycle.Observer {
                    dismissProgressDialog()
                    ToastUtil.showToastShort("反馈成功")
                    reqIng = false
                    // Closes the screen after a successful submission.
                    finish()
                })

            //选中的信息
            findViewById<TagFlowLayout>(R.id.tag_flow).setOnSelectListener { selectPosSet ->
                selectTypeSet = selectPosSet
                //更新postion
                updateTypeAdapter()
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        // The same type key is requested again by afterTextChanged when no list has arrived.
        productsViewModel.getFeedbackType("exerciseType")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_exercise_feedback
    }

    private fun updateTypeAdapter() {
        val list = ArrayList<String>()
        types?.forEach {
            list.add(it.name)
        }

        findViewById<TagFlowLayout>(R.id.tag_flow).run {
            // A new adapter is built on every selection change, so each tag view is re-created and
            // FeedbackTypeAdapter reads the current selectTypeSet for its selected state.
            val adapter = FeedbackTypeAdapter(layoutInflater, list)
            this.adapter = adapter
            adapter.setSelectedList(selectTypeSet)
        }
    }

    private fun showLargeImage(position: Int) {
        KeyBoardUtil.hideKeyBoard(mThis)
        ImagePagerActivity.showActivity(mThis, selectedList, position, true)
    }

    override fun selectPic() {
        // Request code 5 is the one onActivityResult handles; passing selectMediaList pre-checks
        // the current images, so the result replaces the whole selection rather than adding to it.
        PictureSelector.create(this@ExerciseFeedbackActivity)
            .openGallery(SelectMimeType.ofImage())
            .setLanguage(LanguageConfig.CHINESE)
            .isPreviewImage(false)
            .setSelectedData(selectMediaList)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .setMaxSelectNum(MAX_NUMBER)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(5)
    }


    private fun changePicCount() {
        sbCount.setLength(0)
        // The 6 here matches MAX_NUMBER; for example, two picked images show "2/6 张".
        sbCount.append(selectedList.size).append("/6 张")
        findViewById<TextView>(R.id.tv_pic_count).setText(sbCount)
    }

    /**
     * Runs on a worker thread started by onActivityResult; round is the pickRound value of the
     * pick that started it.
     */
    private fun compressAllPic(round: Int) {
        // Works on a snapshot so the UI thread can change selectedList while files are being
        // compressed.
        val paths = synchronized(compressList) { ArrayList(selectedList) }
        if (paths.size > 0) {
            paths.forEach {
                val compressFile = File(AppFileUtil.getThumbnailPath(File(it)))
                // A thumbnail already on disk from an earlier pick is reused without compressing
                // again.
                if (!compressFile.exists()) {
                    LogUtil.writeDebug("需要压缩")
                    BitmapUtils.compressPicToFile(
                        File(it),
                        compressFile,
                        HlsApp.instance.screenWidth,
                        HlsApp.instance.screenHeight,
                        2 * 1024 * 1024
                    )
                } else {
                    LogUtil.writeDebug("不需要压缩")
                }
                synchronized(compressList) {
                    // A result is kept only if no newer pick has started and the image was not
                    // deleted meanwhile; for example, if the user picks again while round 1 runs,
                    // pickRound becomes 2 and round 1's remaining thumbnails are discarded.
                    if (round == pickRound && selectedList.contains(it)) {
                        compressList.add(compressFile.absolutePath)
                    }
                }
            }
        }
    }

    @Deprecated("syntax")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) { //选择图片完成
            when (requestCode) {
                5 -> { //打开相册选择图片
                    val selectrList: List<LocalMedia>? = PictureSelector.obtainSelectorList(data)
                    // An empty result leaves the current selection untouched.
                    if (!selectrList.isNullOrEmpty()) {
                        selectMediaList.clear()
                        // Clearing the lists and bumping pickRound under the lock makes any
                        // running compression thread drop its remaining results.
                        synchronized(compressList) {
                            selectedList.clear()
                            compressList.clear()
                            pickRound++
                        }
                        imageDatas.clear()
                        for (media in selectrList) {
                            // Prefers the file path the picker reports, falling back to its path,
                            // which may be a URI string that is resolved to a file path below.
                            var realPath =
                                if (media.realPath != null && media.realPath.length > 0) {
                                    media.realPath
                                } else {
                                    media.path
                                }
                            if (!realPath.startsWith("/")) {
                                realPath = FileUriUtils(mThis).getFilePathByUri(Uri.parse(realPath))
                            }
                            val selectedFile = File(realPath)
                            // Files that cannot be read, or whose extension is not allowed, are
                            // skipped, so fewer images than were picked may be listed.
                            if (!selectedFile.exists()) {
                                ToastUtil.showToastShort("照片读取失败，请重新开启一下存储权限")
                                SystemUtil.goIntentSetting(this)
                                continue
                            } else if (!AppUtil.isWhiteListImgFormat(
                                    selectedFile.extension
                                )
                            ) {
                                AppUtil.showImgsNotWhiteList(selectedFile.name)
                                continue
                            }

                            synchronized(compressList) { selectedList.add(realPath) }
                            imageDatas.add(realPath)
                            selectMediaList.add(media)
                        }

                        // The placeholder is appended only when fewer than six images remain; for
                        // example, three kept images give four grid cells.
                        if (imageDatas.size < MAX_NUMBER) {
                            imageDatas.add("empty_add")
                        }
                        imageAdapter.notifyDataSetChanged()
                        changePicCount()
                        // The round is captured on the UI thread before the worker starts, so the
                        // worker compares against this pick and not a later one.
                        val round = pickRound
                        object : Thread() {
                            override fun run() {
                                super.run()
                                compressAllPic(round)
                            }
                        }.start()
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ll_content_root -> {
                KeyBoardUtil.hideKeyBoard(mThis)
            }

            R.id.tv_right -> {
                //提交
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                } else if (reqIng) {
                    return
                }

                // The request bean is created once and reused, so a retry after a failed upload
                // overwrites the same object.
                if (reqBean == null) {
                    reqBean = ReqFeedbackBean()
                }
                val reqBean = reqBean!!
                reqBean.feedbackContent = findViewById<EditText>(R.id.et_input).text.toString().trim()

                reqBean.appVersion = ApplicationUtil.getAppVersionName(mThis)
                reqBean.feedbackClient = android.os.Build.BRAND + "-" + android.os.Build.MODEL
                reqBean.clientVersion = android.os.Build.VERSION.RELEASE
                reqBean.phoneVersion = if (SystemUtil.isPadDevice()) "android-pad" else "android-phone"

                // With no type chosen, exerciseType is set empty so the check below rejects the
                // submission.
                if (types.isNullOrEmpty() || selectTypeSet.isNullOrEmpty()){
                    reqBean.exerciseType = ""
                }else{
                    // Only the first selected position is read; the tag layout allows one.
                    val selectPos=selectTypeSet!!.iterator().next()
                    val type=types!![selectPos]
                    reqBean.exerciseType=type.name
                    reqBean.feedbackQuestionID=type.ID
                    reqBean.feedbackQuestionType=type.type
                }

                reqBean.targetID = exid
                reqBean.exerciseGroupID = exGroupID
                reqBean.subjectID = subjectID

                // The text is trimmed, so whitespace alone counts as empty; both text and a type
                // are required before anything is sent.
                if (reqBean.feedbackContent.isNullOrEmpty()
                    || reqBean.exerciseType.isNullOrEmpty()
                ) {
                    ToastUtil.showToastShort("请完善您的信息")
                    return
                }

                // Set before submit so repeated taps are ignored; the error, upload failure,
                // pending-compression and success paths clear it again.
                reqIng = true
                submit()
            }

        }

    }

    private fun submit() {
        // A shorter compressList means the worker has not finished; for example, three picked and
        // two compressed stops here and lets the user try again later.
        if (synchronized(compressList) { compressList.size < selectedList.size }) {
            ToastUtil.showToastShort("图片处理中，请稍后再提交")
            reqIng = false
            return
        }
        showProgressDialog()
        if (compressList.isNotEmpty()) {
            // Without a cached signature it is requested first, and the aliossSignLiveData
            // observer starts the uploads; with one, uploads start at once.
            if (productsViewModel.aliossSignLiveData.value == null) {
                productsViewModel.getAliossSignature("feedback")
            } else {
                countSuccess = 0
                attachList?.clear()
                uploadPic(compressList[countSuccess])
            }
        } else {
            // With no images, the request goes out with an empty attachment list.
            val reqBean = this@ExerciseFeedbackActivity.reqBean!!
            reqBean.feedAttach = ArrayList<FileAttach>()
            productsViewModel.submitFeedback(reqBean)
        }
    }

    /**
     * Uploads one file at a time, and each success starts the next, so attachments follow
     * compressList order.
     */
    private fun uploadPic(filePath: String) {
        // Requires a signature already held in aliossSignLiveData; both callers reach here only
        // after one is present.
        val aliossSignLiveData=productsViewModel.aliossSignLiveData.value!!
        FileUploadManager.uploadFile(aliossSignLiveData, filePath, object :
            FileUploaderListener {
            override fun onSuccess(respData: UploadRespEntity?) {
                countSuccess++

                if (attachList == null) {
                    attachList = arrayListOf<FileAttach>()
                }
                val attachBean = FileAttach()
                attachBean.fileUrl = respData?.fullUrl
                attachBean.fileName = respData?.filename
                // The recorded size is that of the local thumbnail that was uploaded.
                attachBean.fileSize = File(filePath).length().toString()
                attachList?.add(attachBean)

                // For example, with two thumbnails the first success makes countSuccess 1 and
                // uploads index 1; the second makes it 2 and submits.
                if (countSuccess < compressList.size) {
                    uploadPic(compressList[countSuccess])
                } else {
                    val reqBean = this@ExerciseFeedbackActivity.reqBean!!
                    reqBean.feedAttach = this@ExerciseFeedbackActivity.attachList
                    productsViewModel.submitFeedback(reqBean)
                }
            }

            // A failure stops the chain and clears reqIng; the next submit restarts from the first
            // file with a cleared attachList.
            override fun onFailed(obj: Any?) {
                dismissProgressDialog()
                ToastUtil.showToastShort("上传失败:" + obj)
                reqIng = false

            }
        })
    }

    var reqBean: ReqFeedbackBean? = null
    /**
     * True from a valid submit tap until the attempt ends; also gates the signature observer.
     */
    var reqIng: Boolean = false


    override fun afterTextChanged(s: Editable?) {
        // Rebuilds the "n/200" counter from the full field text; for example, 15 characters show
        // "15/200".
        val sb = findViewById<EditText>(R.id.et_input).getText().toString()

        sbCount.setLength(0)
        sbCount.append(sb.length).append("/200")
        findViewById<TextView>(R.id.tv_input_count).setText(sbCount)

        // Doubles as a retry: while no type list has been stored, each edit requests the types
        // again.
        if (types == null) {
            productsViewModel.getFeedbackType("exerciseType")
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    companion object {
        fun start(context: Context, exid: String, subjectID: String?) {
            val intent = Intent(context, ExerciseFeedbackActivity::class.java)
            intent.putExtra("exid", exid)
            intent.putExtra("subjectID", subjectID)
            // An empty or missing subject id is replaced by "11".
            if (subjectID.isNullOrEmpty()) {
                intent.putExtra("subjectID", "11")
            }
            context.startActivity(intent)
        }
    }

    /**
     * An inner class, so getView can read the activity's selectTypeSet when marking each tag.
     */
    inner class FeedbackTypeAdapter(
        var inflater: LayoutInflater,
        datas: MutableList<String>?
    ) :
        TagAdapter<String>(datas) {
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val tag = inflater.inflate(
                R.layout.adapter_common_tag,
                parent as ViewGroup,
                false
            )
            val tv_tag = tag.findViewById<TextView>(R.id.tv_tag)
            tv_tag.setText(t)
            // A tag shows as selected when its position is in the chosen set; with no set, none
            // are.
            tv_tag.isSelected = selectTypeSet?.contains(position) ?: false
            return tag
        }
    }

}
