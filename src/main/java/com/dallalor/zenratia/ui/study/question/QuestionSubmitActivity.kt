/*
 * Collects a text question and up to six images about a video at a given playback time, then
 * submits them. Picked images are compressed into thumbnails on a background thread, and
 * `selectedList` and `compressList` are shared with that thread under a lock on `compressList`. On
 * submit, the thumbnails are uploaded one after another using a signature from
 * `ProductsViewModel`. The question, with the returned URLs, is then saved through
 * `UserViewModel`. `imageDatas` mirrors `selectedList` by index and adds an "empty_add" tile at
 * the end while fewer than `MAX_NUMBER` images are picked.
 */
package com.dallalor.zenratia.ui.study.question

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.FileUriUtils
import com.dallalor.core.util.GlideEngine
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.ReqSubmitVideoProblemBean
import com.dallalor.zenratia.entity.AliOssBean
import com.dallalor.zenratia.entity.UploadRespEntity
import com.dallalor.zenratia.net.uploader.FileUploadManager
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.common.ImageSelectAdapter
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.language.LanguageConfig
import kotlinx.android.synthetic.main.activity_question_submit.*
import java.io.File

/**
 * Acts as its own `TextWatcher` for the input counter; click handling arrives through the base
 * class `onClick`.
 */
class QuestionSubmitActivity : SelectImageBaseActivity(), TextWatcher {

    private val userViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    private val productsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }
    lateinit var imageAdapter: ImageSelectAdapter
    lateinit var selectedList: ArrayList<String>
    val MAX_NUMBER = 6
    lateinit var reqBean: ReqSubmitVideoProblemBean
    lateinit var imageDatas: ArrayList<String>
    var photos: ArrayList<String>? = null
    lateinit var selectMediaList: ArrayList<LocalMedia>
    var countSuccess = 0

    companion object {
        /**
         * Returns without starting anything when either id is empty; the extras are read back by
         * key in `initData`.
         */
        fun start(
            context: Context,
            prodID: String,
            videoID: String,
            timePoint: Int,
            channelID: String? = null
        ) {
            if (prodID.isEmpty() || videoID.isEmpty()) return
            val starter = Intent(context, QuestionSubmitActivity::class.java)
            starter.putExtra("arg", prodID)
            starter.putExtra("arg1", videoID)
            starter.putExtra("arg2", timePoint) // 视频播放的时间节点，毫秒单位
            starter.putExtra("arg3", channelID) //从哪个渠道过来
            context.startActivity(starter)
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_question_submit
    }

    override fun initData() {
        super.initData()
        selectedList = ArrayList()
        compressList = ArrayList()
        imageDatas = ArrayList()
        selectMediaList = ArrayList()
        reqBean = ReqSubmitVideoProblemBean()
        reqBean.prodDetailID = intent.getStringExtra("arg")
        reqBean.contentID = intent.getStringExtra("arg1")
        // Converts milliseconds to whole seconds with integer division, so 65432 becomes "65"; a
        // missing extra yields "0".
        reqBean.timing = "${intent.getIntExtra("arg2", 0) / 1000}"

        sbCount = StringBuilder()
        val spanCount = if (AppUtil.isFitPadUI()) 6 else 3
        rv_grid.layoutManager = GridLayoutManager(mThis, spanCount)
        imageAdapter = ImageSelectAdapter(object : ImageSelectAdapter.ImageClickListener {
            // The "empty_add" tile always sits after the real images, so any position at or past
            // `selectedList.size` is the add tile; with 2 images, position 2 opens the picker
            // permission flow.
            override fun clickPic(postion: Int) {
                if (postion < selectedList.size) {
                    showLargeImage(postion)
                } else {
                    showDialogRequestImagePermissions("需要获取你的存储和相机权限，用以拍摄或选择相册图片")
                }
            }

            override fun delPic(position: Int) {
                // Removes the path under the lock so the compression thread sees a consistent
                // list; the thumbnail is derived from the removed path with the same rule used
                // when compressing.
                val delPath = synchronized(compressList) { selectedList.removeAt(position) }
                if (delPath.startsWith("/")) {
                    val thumbnailPic = File(AppFileUtil.getThumbnailPath(File(delPath)))
                    synchronized(compressList) { compressList.remove(thumbnailPic.absolutePath) }
                }
                // `selectMediaList` and `imageDatas` hold the same images at the same indexes, so
                // removing the same position keeps all three lists aligned.
                selectMediaList.removeAt(position)
                imageDatas.removeAt(position)
                // Deleting from a full set of six leaves no add tile, so one is appended again
                // here.
                if (imageDatas.indexOf("empty_add") < 0 && imageDatas.size < MAX_NUMBER) {
                    imageDatas.add("empty_add")
                }
                imageAdapter.notifyDataSetChanged()
                changePicCount()
            }
        })
        imageDatas.add("empty_add")
        imageAdapter.data = imageDatas
        rv_grid.adapter = imageAdapter


        refreshData()

    }

    lateinit var sbCount: StringBuilder
    override fun bindEvent() {
        super.bindEvent()
        ll_content_root.setOnClickListener(this)
        et_input.addTextChangedListener(this)
        tv_submit.setOnClickListener(this)

        // Either view model's error ends the progress dialog, so a failed save or signature
        // request unblocks the screen.
        userViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }

        productsViewModel.errorLiveData.observe(this) {
            //提交失败
            dismissProgressDialog()
        }
        // Runs when a signature first arrives, which starts the upload chain from index 0; a
        // signature that arrives with no thumbnails starts nothing.
        productsViewModel.aliossSignLiveData.observe(this) {
            if (compressList.isEmpty()) return@observe
            countSuccess = 0
            photos?.clear()
            uploadPic(compressList[countSuccess])
        }

        userViewModel.saveQuestionLiveData.observe(this) {
            ToastUtil.showToastShort("提交成功")
            finish()
        }
    }

    private fun showLargeImage(position: Int) {
        KeyBoardUtil.hideKeyBoard(mThis)
        ImagePagerActivity.showActivity(mThis, selectedList, position, true)
    }

    /**
     * Passes the current media as preselected, so the picker reopens with them ticked; its result
     * comes back under request code 5.
     */
    override fun selectPic() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setLanguage(LanguageConfig.CHINESE)
                .setPermissionsInterceptListener(getOnPermissionsInterceptListener())
                .isPreviewImage(false)
                .setSelectedData(selectMediaList)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setMaxSelectNum(MAX_NUMBER)
                .setImageEngine(GlideEngine.createGlideEngine())
                .forResult(5)
    }


    private fun changePicCount() {
        sbCount.setLength(0)
        // The limit shown here is written out as 6 and matches `MAX_NUMBER`.
        sbCount.append(selectedList.size).append("/6 张")
        tv_pic_count.text = sbCount
    }


    /**
     * 压缩所有选中的图片。
     */
    lateinit var compressList: ArrayList<String>
    // Counts the picks; a compression thread of an earlier pick adds nothing to the current lists.
    private var pickRound = 0
    /**
     * Runs on a worker thread. It copies `selectedList` under the lock and loops over the copy, so
     * deletions on the UI thread don't disturb the iteration.
     */
    private fun compressAllPic(round: Int) {
        val paths = synchronized(compressList) { ArrayList(selectedList) }
        if (paths.size > 0) {
            for (source in paths) {

                val thumbnailPic = File(AppFileUtil.getThumbnailPath(File(source)))
                // An existing thumbnail is reused without compressing again.
                if (!thumbnailPic.exists()) {
                    LogUtil.writeDebug("需要压缩")
                    BitmapUtils.compressPicToFile(File(source), thumbnailPic,
                            HlsApp.getInstance().screenWidth, HlsApp.getInstance().screenHeight, 2097152)
                } else {
                    LogUtil.writeDebug("不需要压缩")
                }
                synchronized(compressList) {
                    // Adds a thumbnail only if its source is still selected, so an image deleted
                    // during compression is not uploaded.
                    if (round == pickRound && selectedList.contains(source)) {
                        compressList.add(thumbnailPic.absolutePath)
                    }
                }
            }
        }
    }


    @Deprecated("syntax")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a non-empty result replaces the selection; a cancelled or empty pick keeps the
        // current images.
        if (RESULT_OK == resultCode) {
            if (requestCode == 5) {
                val selectList = PictureSelector.obtainSelectorList(data)
                if (selectList != null && selectList.isNotEmpty()) {
                    selectMediaList.clear()
                    synchronized(compressList) {
                        selectedList.clear()
                        compressList.clear()
                        pickRound++
                    }
                    imageDatas.clear()
                    for (info in selectList) {
                        // Prefers `realPath` when it is non-empty, otherwise falls back to `path`.
                        val pathStr = if (info.realPath != null && info.realPath.length > 0) {
                            info.realPath
                        } else {
                            info.path
                        }
                        // Anything not starting with "/" is treated as a URI and resolved to a
                        // file path.
                        val pStr = if (pathStr.startsWith("/")) {
                            pathStr
                        } else {
                            FileUriUtils(mThis).getFilePathByUri(Uri.parse(pathStr))
                        }
                        val file = File(pStr)
                        // A file that is missing or has a format outside the allowed list is left
                        // out of all three lists, so their indexes stay aligned.
                        if (file.exists()) {
                            val ext = file.extension
                            if (AppUtil.isWhiteListImgFormat(ext)) {
                                synchronized(compressList) { selectedList.add(pStr) }
                                imageDatas.add(pStr)
                                selectMediaList.add(info)
                            } else {
                                AppUtil.showImgsNotWhiteList(file.name)
                            }
                        } else {
                            ToastUtil.showToastShort("照片读取失败，请重新开启一下存储权限")
                            SystemUtil.goIntentSetting(this)
                        }
                    }
                    // A pick of six fills the grid, so no add tile is appended.
                    if (imageDatas.size < MAX_NUMBER) {
                        imageDatas.add("empty_add")
                    }
                    imageAdapter.notifyDataSetChanged()
                    changePicCount()
                    //开始压缩图片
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

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ll_content_root -> {
                KeyBoardUtil.hideKeyBoard(mThis)
            }
            R.id.tv_submit -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                // Trimmed before the empty check, so whitespace-only input is rejected.
                reqBean.content = et_input.text.toString().trim()
                if (reqBean.content.isEmpty()) {
                    ToastUtil.showToastShort("请完善您的反馈信息")
                    return
                }
                //图片上传
                submit()
            }
        }
    }

    private fun submit() {
        // The thumbnail list catches up with `selectedList` only when compression has finished, so
        // submitting waits for it.
        if (synchronized(compressList) { compressList.size < selectedList.size }) {
            ToastUtil.showToastShort("图片处理中，请稍后再提交")
            return
        }
        showProgressDialog()
        if (compressList.isNotEmpty()) {
            // The first submit with images requests a signature, and the `aliossSignLiveData`
            // observer starts uploading; later submits reuse the cached signature.
            if (productsViewModel.aliossSignLiveData.value == null) {
                productsViewModel.getAliossSignature("feedback")
            } else {
                countSuccess = 0
                photos?.clear()
                uploadPic(compressList[countSuccess])
            }
        } else {
            // Without images, the question is saved straight away with no file list.
            reqBean.fileArr = null
            userViewModel.saveQuestion(reqBean)
        }
    }

    /**
     * 开始上传图片。
     */
    private fun uploadPic(path: String) {
        // Relies on `submit` or the signature observer having made sure a signature is present
        // before the chain starts.
        val ossSignBean = productsViewModel.aliossSignLiveData.value as AliOssBean
        FileUploadManager.uploadFile(ossSignBean, path, object : FileUploaderListener {
            override fun onSuccess(resp: UploadRespEntity) {
                // An empty URL counts as a failure and stops the chain; a new submit restarts from
                // index 0 with `photos` cleared.
                if (resp.fullUrl?.isNotEmpty() == true) {
                    countSuccess++
                    if (photos == null) photos = ArrayList()

                    photos!!.add(resp.fullUrl)
                    if (countSuccess < compressList.size) {
                        uploadPic(compressList[countSuccess])
                    } else {
                        //图片都上传成功
                        reqBean.fileArr = photos
                        userViewModel.saveQuestion(reqBean)
                    }
                } else {
                    dismissProgressDialog()
                    ToastUtil.showToastShort("提交失败")
                }
            }

            override fun onFailed(obj: Any?) {
                dismissProgressDialog()
                ToastUtil.showToastShort("提交失败")
            }

        })
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Shares `sbCount` with `changePicCount`; both reset its length before writing, so neither
     * counter leaks into the other.
     */
    override fun afterTextChanged(s: Editable?) {
        val content = et_input.text.toString()
        sbCount.setLength(0)
        sbCount.append(content.length).append("/200")
        tv_input_count.text = sbCount
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
