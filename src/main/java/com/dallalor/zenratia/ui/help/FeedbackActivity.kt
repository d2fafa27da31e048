/*
 * Runs a feedback form: it loads feedback types into a single-choice tag flow, lets the user pick
 * up to six images, and compresses them on a background thread into thumbnail files. On submit it
 * checks the form, gets or reuses an upload signature from the view model, uploads the compressed
 * files one after another, then sends a ReqFeedbackBean with the resulting attachments.
 * selectedList and compressList are shared with the compression thread and are only touched under
 * the compressList lock. pickRound makes threads from older picks discard their results, and
 * reqIng blocks a second submission until the current one succeeds or fails.
 */
package com.dallalor.zenratia.ui.help

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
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
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.AliOssBean
import com.dallalor.zenratia.entity.FileAttach
import com.dallalor.zenratia.entity.UploadRespEntity
import com.dallalor.zenratia.entity.req.ReqFeedbackBean
import com.dallalor.zenratia.net.uploader.FileUploadManager
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.common.ImageSelectAdapter
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.language.LanguageConfig
import kotlinx.android.synthetic.main.activity_feedback.*
import java.io.File

class FeedbackActivity : SelectImageBaseActivity(), TextWatcher {
    /**
     * Holds indexes into types for the chosen tags; tag_flow allows one selection, so onClick
     * reads only the first element.
     */
    var selectTypeSet: HashSet<Int>? = null;
    /**
     * Stays null until the type list arrives; afterTextChanged asks for it again while it is null.
     */
    var types: ArrayList<DataBean>? = null;
    private lateinit var loadPageHolder: LoadPageHolder;
    /**
     * One buffer shared by changePicCount and afterTextChanged; each clears it before writing its
     * own counter.
     */
    lateinit var sbCount: StringBuilder
    lateinit var imageAdapter: ImageSelectAdapter;
    //选择的原始图片文件路径
    lateinit var selectedList: ArrayList<String>;
    //需要提交的压缩后图片文件路径
    lateinit var compressList: ArrayList<String>;
    // Counts the picks; a compression thread of an earlier pick adds nothing to the current lists.
    private var pickRound = 0

    /**
     * Set only after a submission passes validation, and cleared on any view-model error, on
     * upload failure and on success; the signature observer also checks it before starting
     * uploads.
     */
    var reqIng = false
    lateinit var tv_right: TextView;

    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }


    /**
     * Adapter data: the selected paths in the same order as selectedList, plus a trailing
     * "empty_add" cell while fewer than MAX_NUMBER images are chosen.
     */
    lateinit var imageDatas: ArrayList<String>;
    /**
     * Passed back to the picker through setSelectedData, so earlier picks show as already checked;
     * kept index-aligned with selectedList.
     */
    lateinit var selectMediaList: ArrayList<LocalMedia>;
    /**
     * Created on the first submit and reused by later attempts, with every field overwritten each
     * time.
     */
    var reqBean: ReqFeedbackBean? = null

    /**
     * Used both as the picker limit and as the threshold for showing the add cell; changePicCount
     * prints the same limit as a literal "/6".
     */
    val MAX_NUMBER = 6

    override fun getLayoutResId(): Int {
        return R.layout.activity_feedback;
    }

    /**
     * Assigns tv_right and loadPageHolder, which bindEvent and refreshData use, so these lateinit
     * fields must be set before either runs.
     */
    override fun initData() {
        super.initData()
        findViewById<EditText>(R.id.et_tel).setText(
            SharePreferencesUtil.getString(
                "phone"
            )
        )
        tv_right = titlebar.tv_right
        tv_right.setText("提交")
        selectedList = ArrayList();
        compressList = ArrayList();
        imageDatas = ArrayList();
        selectMediaList = ArrayList();
        sbCount = StringBuilder()
        loadPageHolder = LoadPageHolder(fl_container);
        loadPageHolder.setEmptyViewText("反馈类型空空如也")

        // Three columns on phones and six on pad layouts, so a full set of six images fits in two
        // rows or in one row.
        var maxCount = 3;
        if (AppUtil.isFitPadUI()){
            maxCount = 6;
        }
        rv_grid.layoutManager = GridLayoutManager(mThis, maxCount);
        tag_flow.setMaxSelectCount(1)

        val clickListener: ImageSelectAdapter.ImageClickListener =
            object : ImageSelectAdapter.ImageClickListener {
                override fun clickPic(postion: Int) {
                    // Positions below selectedList.size are real images; the only other cell is
                    // the trailing "empty_add" placeholder, which leads to the permission request.
                    if (postion < selectedList.size) {
                        showLargeImage(postion);
                    } else {
                        showDialogRequestImagePermissions(
                            "需要获取你的存储和相机权限，用以拍摄或选择相册图片"
                        );
                    }
                }

                override fun delPic(position: Int) {
                    // The removal happens under the lock so that the compression thread's contains
                    // check sees the list either before or after it.
                    val absPath = synchronized(compressList) { selectedList.removeAt(position) }
                    // Only absolute paths map to a thumbnail path, so only for these is a matching
                    // compressed entry removed.
                    if (absPath.startsWith("/")) {
                        val thumbFile = File(AppFileUtil.getThumbnailPath(File(absPath)))
                        synchronized(compressList) { compressList.remove(thumbFile.absolutePath) }
                    }
                    selectMediaList.removeAt(position)
                    imageDatas.removeAt(position)
                    // With six images there is no placeholder; deleting one leaves five images,
                    // and the check adds "empty_add" back exactly once.
                    if (imageDatas.indexOf("empty_add") < 0 && imageDatas.size < MAX_NUMBER) {
                        imageDatas.add("empty_add")
                    }
                    imageAdapter.notifyDataSetChanged()
                    changePicCount()
                }
            }
        imageAdapter =
            ImageSelectAdapter(clickListener);
        // The grid starts with just the add cell, so an empty form still offers a way to pick
        // images.
        imageDatas.add("empty_add");
        imageAdapter.data = imageDatas;
        rv_grid.adapter = imageAdapter
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        ll_content_root.setOnClickListener(this)
        tv_right.setOnClickListener(this)
        findViewById<View>(R.id.iv_clear_tel).setOnClickListener(this)
        et_input.addTextChangedListener(this);


        // 使用textWatcher
        findViewById<EditText>(R.id.et_tel).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The clear icon is shown only while the phone field holds text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val inputContent: String = s.toString()
                findViewById<ImageView>(R.id.iv_clear_tel).visibility =
                    if (inputContent.length > 0) View.VISIBLE else View.GONE
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Only errors of type "getFeedbackType" change the page state, but every error hides the
        // progress dialog and clears reqIng so the user can submit again.
        productsViewModel.errorLiveData.observe(this) { liveDataErrorBean: LiveDataErrorBean ->
            if (liveDataErrorBean.type == "getFeedbackType") {
                showEmptyOrError(loadPageHolder, liveDataErrorBean)
            }
            dismissProgressDialog()
            reqIng = false;
        }
        // A null or empty list shows the empty state and leaves the submit button as it is; only a
        // non-empty list reveals it.
        productsViewModel.feedbackTypeLiveData.observe(this) { arrayList ->
            types = arrayList
            if (arrayList == null || arrayList.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                return@observe
            }
            tv_right.visibility = View.VISIBLE;
            updateTypeAdapter()
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        }
        // Starts the upload chain at the first compressed file, but only while a submission is
        // pending, so a signature value delivered at any other time does nothing.
        productsViewModel.aliossSignLiveData.observe(this) { aliOssBean: AliOssBean ->
            if (!reqIng) return@observe
            countSuccess = 0;
            attachList?.clear();
            // compressList is not empty here, because onClick rejects a submission without
            // compressed images before reqIng is set.
            val path: String = compressList[countSuccess]

            uploadPic(path);
        }
        // The server accepted the feedback, so the dialog closes and the screen finishes.
        productsViewModel.submitFeedbackLiveData.observe(this) { o: Any? ->
            dismissProgressDialog()
            ToastUtil.showToastShort("反馈成功");
            reqIng = false;
            finish();
        }
        // The adapter is rebuilt on every selection change so the selected state in getView is
        // applied again.
        tag_flow.setOnSelectListener {
            selectTypeSet = it;
            updateTypeAdapter();
        }
    }


    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        productsViewModel.getFeedbackType("feedback")
    }


    /**
     * Builds a fresh adapter from the type names in list order, so a tag's position equals its
     * index in types, then restores the current selection.
     */
    private fun updateTypeAdapter() {
        val list: MutableList<String> = ArrayList<String>()
        if (types != null) {
            for (bean in types!!) {
                list.add(bean.name)
            }
        }
        val adapter = FeedbackTypeAdapter(layoutInflater, list)
        tag_flow.adapter = adapter
        adapter.setSelectedList(selectTypeSet)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ll_content_root -> {
                KeyBoardUtil.hideKeyBoard(mThis)
            }
            R.id.iv_clear_tel -> {
                findViewById<EditText>(R.id.et_tel).setText("")
            }
            // Checks run in order: network, pending request, then form contents; reqIng is set
            // only after validation, so a rejected form never blocks later taps.
            R.id.tv_right -> {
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
                reqBean?.feedbackContent =
                    findViewById<EditText>(R.id.et_input).text.toString().trim()
                reqBean?.feedbackClient = Build.BRAND + "-" + Build.MODEL;
                reqBean?.clientVersion = Build.VERSION.RELEASE;
                if (SystemUtil.isPadDevice()) {
                    reqBean?.phoneVersion = "android-pad";
                } else {
                    reqBean?.phoneVersion = "android-phone";
                }
                reqBean?.appVersion = ApplicationUtil.getAppVersionName(mThis)
                val list: MutableList<DataBean>? = this.types;
                val set = selectTypeSet;
                // The selected tag index picks the type; for example, selection {2} takes ID and
                // type from types[2]. With no selection the ID is set to "" so the check below
                // rejects it.
                if (list != null && !list.isEmpty() && set != null && !set.isEmpty()) {
                    val index: Int = set.iterator().next();
                    reqBean?.feedbackQuestionID = (list[index].ID);
                    reqBean?.feedbackQuestionType = (list[index].type);
                } else {
                    reqBean?.feedbackQuestionID = "";
                }
                // Content, a question type and at least one compressed image are required; if
                // compression has not finished any file yet, this also shows the "complete your
                // feedback" toast.
                if (reqBean?.feedbackContent.isNullOrEmpty() || reqBean?.feedbackQuestionID.isNullOrEmpty() || compressList.isEmpty()) {
                    ToastUtil.showToastShort("请完善您的反馈信息");
                    return;
                }
                reqIng = true;
                // The contact is read only after validation and may be empty.
                reqBean?.feedbackContact = findViewById<EditText>(R.id.et_tel).text.toString().trim();
                submit();
            }
        }
    }

    /**
     * Refuses to go on until every selected image has a compressed copy; for example, 3 selected
     * and 2 compressed shows the "still processing" toast and clears reqIng.
     */
    private fun submit() {
        if (synchronized(compressList) { compressList.size < selectedList.size }) {
            ToastUtil.showToastShort("图片处理中，请稍后再提交")
            reqIng = false
            return
        }
        showProgressDialog();
        //已有签名则直接上传，否则先获取签名
        if (productsViewModel.aliossSignLiveData.value != null) {
            countSuccess = 0;
            attachList?.clear();
            val path: String = compressList[countSuccess]

            uploadPic(path);
        } else {
            productsViewModel.getAliossSignature("feedback")
        }
    }

    private fun showLargeImage(position: Int) {
        KeyBoardUtil.hideKeyBoard(mThis)
        ImagePagerActivity.showActivity(mThis, selectedList, position, true)
    }

    /**
     * Request code 5 is handled in onActivityResult; the picker opens with the current picks
     * already selected and allows at most MAX_NUMBER images.
     */
    override fun selectPic() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setLanguage(LanguageConfig.CHINESE)
            .setPermissionsInterceptListener(getOnPermissionsInterceptListener())
            .setSelectedData(selectMediaList)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .setMaxSelectNum(MAX_NUMBER)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(5);
    }

    /**
     * Request code 8 is handled in onActivityResult, where the chosen videos are only written to
     * the debug log.
     */
    private fun selectVideo() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofVideo())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setLanguage(LanguageConfig.CHINESE)
            .setSelectedData(selectMediaList)
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(8)
    }

    /**
     * Shows how many originals are selected, not how many are compressed.
     */
    private fun changePicCount() {
        sbCount.setLength(0)
        val count = selectedList.size
        sbCount.append(count).append("/6 张")
        findViewById<TextView>(R.id.tv_pic_count).text = sbCount
    }


    /**
     * Works on a copy of selectedList taken under the lock, then compresses outside it, so
     * deletions on the UI thread are not held up while files are written.
     */
    private fun compressAllPic(round: Int) {
        val paths = synchronized(compressList) { ArrayList(selectedList) }
        if (paths.size > 0) {
            for (path in paths) {
                val thumbFile = File(AppFileUtil.getThumbnailPath(File(path)))
                // An existing thumbnail is reused, and the original is compressed only when none
                // exists. The call gets the screen width and height and 1024 * 1024 * 2
                // (2,097,152).
                if (!thumbFile.exists()) {
                    LogUtil.writeDebug("需要压缩")
                    BitmapUtils.compressPicToFile(
                        File(path),
                        thumbFile,
                        HlsApp.instance.screenWidth,
                        HlsApp.instance.screenHeight, 1024 * 1024 * 2
                    )
                } else {
                    LogUtil.writeDebug("不需要压缩")
                }
                synchronized(compressList) {
                    // A path is added only if its round is still current and it has not been
                    // deleted meanwhile, so a thread started by an earlier pick cannot put stale
                    // files into the current upload list.
                    if (round == pickRound && selectedList.contains(path)) {
                        compressList.add(thumbFile.absolutePath);
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode) {
            if (requestCode == 5) {
                val selectList = PictureSelector.obtainSelectorList(data)
                if (selectList != null && !selectList.isEmpty()) {
                    selectMediaList.clear()
                    // Clearing both lists and incrementing pickRound inside one lock means any
                    // running compression thread sees the new round before its next add.
                    synchronized(compressList) {
                        selectedList.clear()
                        compressList.clear()
                        pickRound++
                    }
                    imageDatas.clear()
                    for (media in selectList) {
                        // realPath is preferred; a value that is not an absolute path is treated
                        // as a URI and resolved through FileUriUtils.
                        var imagePath =
                            if (!media.realPath.isNullOrEmpty()) media.realPath else media.path;
                        var file: File;
                        if (!imagePath.startsWith("/")) {
                            val fileUtil = FileUriUtils(mThis)
                            imagePath = fileUtil.getFilePathByUri(Uri.parse(imagePath));
                        }
                        file = File(imagePath);
                        if (file.exists()) {
                            val suffix = file.extension
                            // Files with extensions outside the whitelist are reported and left
                            // out, so selectedList can end up shorter than the picker's result.
                            if (AppUtil.isWhiteListImgFormat(suffix)) {
                                synchronized(compressList) { selectedList.add(imagePath) }
                                imageDatas.add(imagePath)
                                selectMediaList.add(media)
                            } else {
                                AppUtil.showImgsNotWhiteList(file.name);
                            }
                        } else {
                            ToastUtil.showToastShort("照片读取失败，请重新开启一下存储权限")
                            SystemUtil.goIntentSetting(this);
                        }
                    }
                    if (imageDatas.size < MAX_NUMBER) {
                        imageDatas.add("empty_add")
                    }
                    imageAdapter.notifyDataSetChanged()
                    changePicCount()
                    // The round is captured now so the thread compares against the value of this
                    // pick, not a later one.
                    val round = pickRound
                    object : Thread() {
                        override fun run() {
                            super.run()
                            compressAllPic(round)
                        }
                    }.start()
                }
            } else if (8 == requestCode) {
                val selectList = PictureSelector.obtainSelectorList(data)
                for (media in selectList) {
                    LogUtil.writeDebug("选择的视频：" + media.realPath)
                }
            }
        }
    }

    /**
     * Both the number of files uploaded so far and the index in compressList of the next file to
     * upload.
     */
    var countSuccess = 0;
    var attachList: ArrayList<FileAttach>? = null;

    /**
     * Uploads one file, and on success uploads the next; for example, with three files the third
     * success makes countSuccess 3, which equals compressList.size, so the attachments are
     * attached and the feedback submitted. A failure stops the chain, and the next submit starts
     * again from index 0 with attachList cleared.
     */
    private fun uploadPic(path: String) {
        // Only called after submit or the signature observer has seen a non-null signature.
        val aliossBean = productsViewModel.aliossSignLiveData.value
        FileUploadManager.uploadFile(aliossBean!!, path, object : FileUploaderListener {
            override fun onSuccess(resp: UploadRespEntity?) {
                countSuccess++;
                if (attachList == null) {
                    attachList = ArrayList();
                }
                attachList?.add(FileAttach().apply {
                    fileUrl = resp?.fullUrl;
                    fileName = resp?.filename;
                    val file = File(path);
                    // The reported size is the length of the compressed file that was uploaded,
                    // not of the original image.
                    fileSize = file.length().toString();
                });
                if (countSuccess < compressList.size) {
                    //继续上传
                    uploadPic(compressList[countSuccess])
                } else {
                    //上传完成
                    reqBean!!.feedAttach = attachList;
                    productsViewModel.submitFeedback(reqBean!!);
                }
            }

            override fun onFailed(obj: Any?) {
                dismissProgressDialog();
                ToastUtil.showToastShort("上传失败:" + obj);
                reqIng = false;
            }
        });
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Updates the "n/200" character counter and retries loading feedback types while none have
     * been delivered.
     */
    override fun afterTextChanged(s: Editable?) {
        val content = findViewById<EditText>(R.id.et_input).text.toString()
        sbCount.setLength(0)
        sbCount.append(content.length).append("/200")
        findViewById<TextView>(R.id.tv_input_count).text = sbCount;

        if (types == null) {
            productsViewModel.getFeedbackType("feedback")
        }

    }

    /**
     * An inner class so getView can read the activity's selectTypeSet directly.
     */
    inner class FeedbackTypeAdapter(
        var inflater: LayoutInflater,
        datas: List<String>
    ) : TagAdapter<String>(datas) {
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val inflate: View =
                inflater.inflate(
                    R.layout.adapter_common_tag, parent, false
                )
            val tv_tag: TextView = inflate.findViewById(R.id.tv_tag)
            tv_tag.text = t;
            // A tag shows as selected only when its position is in selectTypeSet; a null set marks
            // none.
            tv_tag.isSelected = selectTypeSet != null && selectTypeSet!!.contains(position)
            return inflate
        }
    }
}
