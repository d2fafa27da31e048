/*
 * Shows one homework assignment, the student's own submission and the teacher's reply, and lets
 * the student write, edit and submit an answer with up to nine images. refreshData either fetches
 * the student's submission through HomeWorkViewModel or renders at once; fillData resets the
 * editing state and draws the assignment, then fillAnswerData chooses between the input form, a
 * blocked-submission message and the submitted-answer view. A submission goes from submit to a
 * ProductsViewModel upload signature (only when images are present), then through a chain of
 * uploadPic calls handling one image at a time, and ends in submitHomeworkAnswer. The LiveData
 * observers set up in bindEvent then close the progress dialog and update the local ownSubmit.
 * imageDatas is shared by the upload grid, the picker result handler, the background compressor
 * and the uploader, and a trailing "empty_add" entry stands for the add tile.
 */
package com.dallalor.zenratia.ui.homework.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.FileUriUtils
import com.dallalor.core.util.GlideEngine
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseFragment
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.FileAttach
import com.dallalor.zenratia.entity.HomeWorkDetailBean
import com.dallalor.zenratia.entity.HomeworkSubmitInfo
import com.dallalor.zenratia.entity.LiveInfo
import com.dallalor.zenratia.entity.UploadRespEntity
import com.dallalor.zenratia.entity.req.ReqSubmitHomeworkAnswer
import com.dallalor.zenratia.net.uploader.FileUploadManager
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.ImageAdapter
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.homework.HomeWorkUtil
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.HomeWorkViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia

import com.luck.picture.lib.language.LanguageConfig
import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements TextWatcher so the answer input can keep the character counter and the answerChange
 * flag up to date.
 */
class HomeWorkDetailFragment : SelectImageBaseFragment(), TextWatcher  {

    /**
     * Never assigned inside this class, so the creator must set it before initData runs;
     * refreshData reads it straight away and a missing value throws
     * UninitializedPropertyAccessException.
     */
    lateinit var homeworkDetailInfo: HomeWorkDetailBean                                                                                              // 当前作业信息


    /**
     * Wraps fl_sub_work_container. It is set to LOADING only while the own submission is being
     * fetched, and back to SUCCESS on both success and error so the page is always drawn.
     */
    lateinit var loadPageHolder : LoadPageHolder

    /**
     * Both view models are scoped to this fragment and created lazily on first use, which happens
     * in bindEvent when the observers are attached.
     */
    private val homeWorkViewModel: HomeWorkViewModel by lazy {
        ViewModelProvider(this)[HomeWorkViewModel::class.java]
    }
    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this)[ProductsViewModel::class.java]
    }

    /**
     * Becomes true only through the edit-answer button. It decides whether showInputView restores
     * saved images, whether studentWorkID is sent, and whether an unchanged answer is refused.
     */
    var isEditing = false                                                               // 当前是否编辑状态 默认否
    /**
     * Set by typing, deleting an image or picking images. Entering edit mode clears it last, so
     * re-saving an untouched answer is refused.
     */
    var answerChange = false                                                            // 答案是否有改变
    /**
     * URLs of images from the existing submission while editing. It stays null until the first
     * edit that has images. Deleting a saved image removes its URL here so that later picker
     * results do not bring it back.
     */
    var attachs: ArrayList<String>? = null                                              // 附件

    /**
     * Backing list for the upload grid. It is mutated in place and followed by
     * notifyDataSetChanged; when it holds fewer than MAX_NUMBER entries, the last entry is the
     * "empty_add" tile.
     */
    lateinit var imageDatas: ArrayList<ImageBean>
    lateinit var imageAdapter: ImageAdapter
    /**
     * Guards against a second submission while one is running. It is cleared on success, on any
     * error observer and on every upload failure path.
     */
    var reqIng = false                                                                  // 提交中
    /**
     * Counts the imageDatas entries handled in the current upload pass, including skipped ones,
     * and doubles as the index of the next entry to process.
     */
    var countSuccess = 0                                                                // 上传成功几张图片
    /**
     * Assigned only in showInputView; onActivityResult uses its initialisation state to tell
     * whether the input form was ever shown.
     */
    lateinit var selectMediaList: ArrayList<LocalMedia>                                 // 选择框选择的图片
    /**
     * Caps both the picker selection and the add tile. With 8 images the grid gets a ninth tile
     * for adding; with 9 it gets none.
     */
    val MAX_NUMBER = 9

    /**
     * Reused buffer for the "count/1000" text under the input box.
     */
    val sbCount = StringBuilder()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home_work_detail
    }

    /**
     * Order matters: loadPageHolder and the image adapter must exist before refreshData, because
     * fillData reaches showInputView, which fills imageDatas and notifies imageAdapter.
     */
    override fun initData() {
        super.initData()
        loadPageHolder = LoadPageHolder(requireView().findViewById<FrameLayout>(R.id.fl_sub_work_container))
        initImage()
        refreshData()
    }

    /**
     * The click listeners route to onClick. The LiveData observers are attached once here and
     * drive everything that happens after a network call.
     */
    override fun bindEvent() {
        super.bindEvent()
        requireView().findViewById<TextView>(R.id.tv_work_expand).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_edit_answer).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_cancel_edit).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.et_input).addTextChangedListener(this)
        requireView().findViewById<TextView>(R.id.tv_answer_expand).setOnClickListener(this)


        //  网络异常
        homeWorkViewModel.errorLiveData.observe(this ) {
            // Errors carry the name of the failed call. A failed submission fetch still draws the
            // page, with ownSubmit left null, so the input form or the blocked message appears.
            val type = it.type
            when (type) {
                "getHomeworkSubmitDetail" -> {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    fillData()
                }

                "submitHomeworkAnswer" -> {
                    // A failed submission unlocks the submit button and keeps the typed text and
                    // images for a retry.
                    reqIng = false
                    dismissProgressDialog()
                }
            }
        }

        // 提交作业答案成功
        homeWorkViewModel.submitHomeworkAnswerLiveData.observe(this ) {
            // Clearing the input also runs afterTextChanged, so the counter returns to 0/1000.
            dismissProgressDialog()
            ToastUtil.showToastShort("操作成功")
            requireView().findViewById<EditText>(R.id.et_input).setText("")
            reqIng = false
            // On a first submission a local HomeworkSubmitInfo is built from the response, so the
            // answer can be shown without fetching it again. updateAllow 1 makes showAnswerView
            // offer the edit button.
            if (homeworkDetailInfo.ownSubmit == null) {
                // 第一次提交作业答案
                val submitInfo = HomeworkSubmitInfo()
                submitInfo.imgArr = it.imgArr
                submitInfo.content = it.content
                submitInfo.ID = it.studentWorkID
                // 作业是否允许被修改
                submitInfo.updateAllow = 1
                submitInfo.createdAt = TimeUtil.getyMdHmsFormatStr(TimeUtil.getServerTime())
                homeworkDetailInfo.ownSubmit = submitInfo

            } else {
                // 修改后提交作业答案
                homeworkDetailInfo.ownSubmit.imgArr = it.imgArr
                homeworkDetailInfo.ownSubmit.content = it.content
            }
            fillAnswerData()
        }

        // 获取作业提交内容成功
        homeWorkViewModel.homeworkSubmitInfoLiveData.observe(this ) {
            // The fetched submission replaces ownSubmit even when it is null. A commentsStatus of
            // 2 forces updateAllow to 1, so the edit button is shown.
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            homeworkDetailInfo.ownSubmit = it
            if (it != null && it.commentsStatus == 2) {
                // 作业允许被修改
                it.updateAllow = 1
            }
            fillData()
        }

        // A failed signature request ends the submission before any upload begins.
        productsViewModel.errorLiveData.observe(this) { it ->
            when (it!!.type) {
                "getAliossSignature" -> {
                    reqIng = false
                    dismissProgressDialog()
                }

                else -> {

                }
            }
        }

        // 已经得到上传图片的token了
        productsViewModel.aliossSignLiveData.observe(this) {
            // A new signature starts the upload chain at index 0. When a signature is already
            // cached, submit starts the chain itself, because this observer only fires when a new
            // value is set.
            countSuccess = 0
            uploadPic(0)
        }
    }

    /**
     * Both expand toggles flip their content's visibility, and switch the label between 展开
     * (expand) and 收起 (collapse) together with the matching arrow icon.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id) {
            R.id.tv_work_expand -> {
                if (requireView().findViewById<LinearLayout>(R.id.ll_work_content).visibility == View.VISIBLE) {
                    // --收起
                    requireView().findViewById<LinearLayout>(R.id.ll_work_content).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_work_expand).text = "展开"
                    requireView().findViewById<TextView>(R.id.tv_work_expand).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0)
                } else {
                    // ---展开
                    requireView().findViewById<LinearLayout>(R.id.ll_work_content).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_work_expand).text = "收起"
                    requireView().findViewById<TextView>(R.id.tv_work_expand).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0)
                }
            }
            R.id.tv_answer_expand -> {
                // 老师批复
                if (requireView().findViewById<LinearLayout>(R.id.ll_answer_content).visibility == View.VISIBLE) {
                    // --收起
                    requireView().findViewById<LinearLayout>(R.id.ll_answer_content).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_answer_expand).text = "展开"
                    requireView().findViewById<TextView>(R.id.tv_answer_expand).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0)
                } else {
                    // ---展开
                    requireView().findViewById<LinearLayout>(R.id.ll_answer_content).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_answer_expand).text = "收起"
                    requireView().findViewById<TextView>(R.id.tv_answer_expand).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0)
                }
            }

            // Editing copies the saved image URLs into a fresh attachs list, so later deletions
            // leave ownSubmit.imgArr untouched. setText fires afterTextChanged, which sets
            // answerChange, so answerChange is reset only after updateEditStatus has run.
            R.id.tv_edit_answer -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    // 修改
                    isEditing = true
                    val submitInfo = homeworkDetailInfo.ownSubmit
                    attachs?.clear()
                    if (submitInfo != null) {
                        if (submitInfo.imgArr != null && submitInfo.imgArr.isNotEmpty()) {
                            attachs = ArrayList()
                            attachs!!.addAll(submitInfo.imgArr)
                        }
                    }
                    requireView().findViewById<EditText>(R.id.et_input).setText(submitInfo?.content)
                    updateEditStatus()
                    answerChange = false
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }

            // Cancelling returns to the answer view. The typed text and the picked images stay
            // until showInputView rebuilds them.
            R.id.tv_cancel_edit -> {
                // 恢复
                isEditing = false
                updateEditStatus()
            }

            // Network and reqIng checks come before submit, so a tap while offline or while
            // uploading does nothing beyond an optional toast.
            R.id.tv_submit -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }

                if (reqIng) {
                    return
                }

                submit()
            }
            else -> {

            }
        }
    }

    /**
     * A submitStatus of 1 with no local ownSubmit means the answer exists only on the server. The
     * fetch result arrives in either the success observer or the error observer, and both end in
     * fillData.
     */
    override fun refreshData() {
        super.refreshData()
        if (homeworkDetailInfo.submitStatus == 1
            && homeworkDetailInfo.ownSubmit == null
        ) {
            // 已经提交 但本地没有提交内容 需要去服务器请求本人提交的作业内容
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            homeWorkViewModel.getHomeworkSubmitDetail(homeworkDetailInfo.ID)
        } else {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            fillData()
        }
    }

    /*填充有数据*/
    private fun fillData() {
        // Resets every edit and upload flag and empties the input, then redraws the assignment
        // text, images and files before the answer section.
        val homeworkInfo = homeworkDetailInfo
        isEditing = false       // 当前是否编辑状态
        answerChange = false        // 答案是否有改变
        reqIng = false          // 提交中
        attachs?.clear()
        requireView().findViewById<EditText>(R.id.et_input).setText("")

        // An empty workContent hides the text view rather than showing a blank line.
        if (!TextUtils.isEmpty(homeworkInfo.workContent)) {                                     // 作业内容
            requireView().findViewById<TextView>(R.id.tv_work_content).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_content).text = homeworkInfo.workContent
        } else {
            requireView().findViewById<TextView>(R.id.tv_work_content).visibility = View.GONE
        }
        showImageAdapter(requireView().findViewById(R.id.rv_grid_image), homeworkInfo.workImgArr)
        showFileAdapter(requireView().findViewById(R.id.rv_file), homeworkInfo.workFileArr)

        fillAnswerData()
    }

    /*填充我的提交数据或者提交框*/
    private fun fillAnswerData() {
        // Without an own submission, HomeWorkUtil.getForbidStatus picks the layout: 0 shows the
        // input form, 1 to 3 show a specific blocking message, and any other value shows the
        // blocking panel with empty text.
        val homeworkInfo = homeworkDetailInfo
        if (homeworkInfo.ownSubmit == null) {
            when (HomeWorkUtil.getForbidStatus(homeworkInfo)) {
                0 -> {
                    // 无禁用提交--显示填写内容的UI
                    requireView().findViewById<LinearLayout>(R.id.ll_forbid_submit).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_submit_container).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_cancel_edit).visibility = View.GONE    // 空白栏 取消编辑按钮应该始终不显示
                    showInputView()
                    // --提交做处理
                    if (homeworkInfo.repairStatus == 1) {
                        val date2TimeStamp = TimeUtil.date2TimeStamp(homeworkInfo.submitEndAt)
                        val serverTime = TimeUtil.getServerTime()
                        if (1 <= date2TimeStamp && date2TimeStamp < serverTime) {
                            // 作业存在 并且截止时间小于当前时间
                            requireView().findViewById<TextView>(R.id.tv_submit).text = "补交"
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_submit).text = "提交"
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_submit).text = "提交"
                    }
                }

                1 -> {
                    requireView().findViewById<TextView>(R.id.tv_empty_desc).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_forbid_submit).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_submit_container).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_empty_text).text = "提交时间已截止"
                }

                2 -> {                              // 显示禁止用户提交的语句
                    requireView().findViewById<TextView>(R.id.tv_empty_desc).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_forbid_submit).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_submit_container).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_empty_text).text = "未到作业归属日期，暂不可提交作业"
                }

                3 -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_forbid_submit).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_submit_container).visibility = View.GONE
                    // Only the first bound live session's name is shown in the description line.
                    val bingLiveArr = homeworkInfo.bingLiveArr
                    val liveInfo: LiveInfo? = bingLiveArr?.get(0)
                    val liveName: String? = liveInfo?.name
                    requireView().findViewById<TextView>(R.id.tv_empty_text).text = "未到直播开始时间，暂不可提交作业"
                    requireView().findViewById<TextView>(R.id.tv_empty_desc).text = "直播名称:$liveName"
                    requireView().findViewById<TextView>(R.id.tv_empty_desc).visibility = View.VISIBLE
                }

                else -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_forbid_submit).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_submit_container).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_empty_text).text = ""
                }
            }
        } else {
            // 有填写的内容
            requireView().findViewById<LinearLayout>(R.id.ll_submit_container).visibility = View.GONE       // 填写栏
            // A submission without a user name takes the nickname, then the mobile number, then
            // the full name. A mobile longer than 8 characters is masked: "12345678901" becomes
            // "123" + "****" + "8901", since substring(7) keeps the last four of eleven
            // characters.
            if (TextUtils.isEmpty(homeworkInfo.ownSubmit.userName)) {
                val userInfo = NetDataManager.getUserInfoBean()!!
                var nickName = userInfo.nickname
                if (StringUtil.isEmpty(nickName)) {
                    nickName = userInfo.mobile
                    if (nickName != null && nickName.length > 8) {
                        nickName =
                            "${nickName.substring(0, 3)}****${nickName.substring(7)}"
                    }
                    if (StringUtil.isEmpty(nickName)) {
                        nickName = userInfo.fullname
                    }
                }
                homeworkInfo.ownSubmit.userName = nickName
            }
            showAnswerView()
        }

        // 老师批复
        if (homeworkInfo.ownSubmit != null                          // 已有本人提交
            && ((!TextUtils.isEmpty(homeworkInfo.answerContent)) // 老师批复的内容
                    || (homeworkInfo.answerImgArr != null && homeworkInfo.answerImgArr.isNotEmpty())             // 老师批复的图片
                    || (homeworkInfo.answerFileArr != null && homeworkInfo.answerFileArr.isNotEmpty()))          // 老师批复的附件
        ) {

            // Unless answerSeeStatus is 1, a non-empty answerSeeTime still in the future hides the
            // reply. The early return skips filling its content.
            if (homeworkInfo.answerSeeStatus != 1
                && !TimeUtil.isEmptyDate(homeworkInfo.answerSeeTime)
                && (TimeUtil.date2TimeStamp(homeworkInfo.answerSeeTime) > AppUtil.getServerTime())
            ) {
                // 教师批复答案的 可见时间没有到
                requireView().findViewById<LinearLayout>(R.id.ll_answer_container).visibility = View.GONE
                return
            }

            requireView().findViewById<LinearLayout>(R.id.ll_answer_container).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_answer_content).text = homeworkInfo.answerContent
            showImageAdapter(requireView().findViewById(R.id.rv_answer_grid_image), homeworkInfo.answerImgArr)
            showFileAdapter(requireView().findViewById(R.id.rv_answer_file), homeworkInfo.answerFileArr)
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_answer_container).visibility = View.GONE
        }
    }

    /*更新编辑状态*/
    private fun updateEditStatus() {
        // Edit mode swaps the saved-answer view for the input form, relabels the button 修改提交
        // (submit changes) and shows cancel. Leaving edit mode hides the form and redraws the
        // saved answer.
        if (isEditing) {
            // 编辑状态
            requireView().findViewById<LinearLayout>(R.id.ll_submit_container).visibility = View.VISIBLE                // 填写栏
            requireView().findViewById<TextView>(R.id.tv_cancel_edit).visibility = View.VISIBLE
            showInputView()
            requireView().findViewById<LinearLayout>(R.id.ll_my_answer).visibility = View.GONE  // 我的提交内容
            requireView().findViewById<TextView>(R.id.tv_submit).text = "修改提交"              // 改变提交
        } else {
            // 恢复提交之前状态
            requireView().findViewById<LinearLayout>(R.id.ll_submit_container).visibility = View.GONE                // 填写栏
            requireView().findViewById<TextView>(R.id.tv_cancel_edit).visibility = View.GONE
            showAnswerView()
        }
    }

    /*填写内容UI*/
    private fun showInputView() {
        // 清空图片
        selectMediaList = ArrayList()
        imageDatas.clear()
        // 编辑状态--写回上次提交的图片
        if (isEditing) {
            if (attachs != null && attachs!!.isNotEmpty()) {
                for (attach in attachs!!) {
                    if (attach != null && attach.isNotEmpty()) {
                        val bean = ImageBean()
                        bean.fileUrl = attach
                        imageDatas.add(bean)
                    }
                }
            }
        }

        if (imageDatas.size < MAX_NUMBER) {
            val fileBean = ImageBean()
            fileBean.localPath = "empty_add"
            imageDatas.add(fileBean)
        }
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * The upload grid uses 3 columns, or 6 when AppUtil.isFitPadUI is true. The adapter is created
     * in editable mode (true), unlike the read-only grids.
     */
    private fun initImage() {
        imageDatas = ArrayList()
        var spanCount = 3
        if (AppUtil.isFitPadUI()) {
            spanCount = 6
        }
        requireView().findViewById<RecyclerView>(R.id.rv_grid_image_upload)
            .layoutManager =  GridLayoutManager(activity, spanCount)
        imageAdapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun clickPic(bean: ImageBean) {
                // The add tile goes to the base-class permission dialog. Any other tile opens that
                // single image in full screen.
                if (bean.localPath == "empty_add") {
                    showDialogRequestImagePermissions("需要获取你的存储和相机权限，用以拍摄或选择相册图作为答题内容")
                } else {
                    showLargeImage(bean)
                }
            }

            // A deleted saved image is also removed from attachs. If the grid was full, with 9
            // images and no tile, deleting one leaves 8, and the add tile is appended again.
            override fun delPic(bean: ImageBean) {
                imageDatas.remove(bean)
                if (attachs != null && attachs!!.isNotEmpty()) {
                    if (!bean.fileUrl.isNullOrEmpty()) {
                        // 非纯本地选择的图片
                        attachs?.remove(bean.fileUrl)
                    }
                }
                if (imageDatas.isEmpty() || imageDatas.last().localPath != "empty_add") {
                    val addBean = ImageBean()
                    addBean.localPath = "empty_add"
                    imageDatas.add(addBean)
                }
                answerChange = true
                imageAdapter.notifyDataSetChanged()
            }
        }, true)
        imageAdapter.data = imageDatas
        requireView().findViewById<RecyclerView>(R.id.rv_grid_image_upload).adapter =imageAdapter
    }

    /*作业本人提交后显示内容的UI*/
    private fun showAnswerView() {
        // Hidden when the submission is missing or has an empty ID. Otherwise the container is
        // emptied before a new HomeworkSubmitInfoView is added, so repeated calls do not stack
        // copies.
        val satisWorkInfo = homeworkDetailInfo
        if ( satisWorkInfo.ownSubmit?.ID.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_my_answer).visibility = View.GONE
            return
        }
        requireView().findViewById<LinearLayout>(R.id.ll_my_answer).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_my_answer_container).removeAllViews()
        val view = HomeworkSubmitInfoView(requireActivity())
        view.setData(satisWorkInfo.ownSubmit)
        requireView().findViewById<LinearLayout>(R.id.ll_my_answer_container).addView(view)        // 显示本人作业

        // The edit button appears only when updateAllow is 1, which is set locally after a first
        // submission or when commentsStatus is 2.
        if (satisWorkInfo.ownSubmit != null && satisWorkInfo.ownSubmit.updateAllow == 1) {
            // 显示编辑内容按钮
            requireView().findViewById<TextView>(R.id.tv_edit_answer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_edit_answer).visibility = View.GONE
        }
    }

    /*显示图片*/
    private fun showImageAdapter(rv: RecyclerView, imagePaths: ArrayList<String>?) {
        // Read-only image grid (the adapter flag is false). Empty URLs are skipped when the
        // entries are built.
        if (imagePaths.isNullOrEmpty()) {
            rv.visibility = View.GONE
            return
        }

        rv.visibility = View.VISIBLE
        val imageDatas: ArrayList<ImageBean> = ArrayList()
        for (attach in imagePaths) {
            if (!attach.isNullOrEmpty()) {
                val fileBean = ImageBean()
                fileBean.fileUrl = attach
                imageDatas.add(fileBean)
            }
        }

        val adapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun clickPic(bean: ImageBean) {
                val fileUrl = bean.fileUrl
                // The gallery opens at the clicked URL's position in the original list; with
                // duplicate URLs, indexOf returns the first.
                val index = imagePaths.indexOf(fileUrl)
                showLargeImages(imagePaths, index)
            }

            override fun delPic(bean: ImageBean) {

            }
        }, false)

        adapter.data = imageDatas
        rv.adapter = adapter
        var spanCount = 3
        if (AppUtil.isFitPadUI()) {
            spanCount  = 6
        }
        rv.layoutManager = GridLayoutManager(activity,spanCount)
    }

    /*显示附件*/
    private fun showFileAdapter(rv: RecyclerView, fileArr: ArrayList<FileAttach>?) {
        // Files are shown with a spacing decoration and react only to taps on their tv_download
        // child.
        if (fileArr.isNullOrEmpty()) {
            rv.visibility = View.GONE
            return
        }

        rv.visibility = View.VISIBLE
        // 清空item 装饰物
        val childCount = rv.itemDecorationCount
        // Existing decorations are removed from the last index down to 0 so that indexes stay
        // valid while removing. Without this, every fillData call would add another gap.
        if (childCount > 0) {
            for (item in childCount-1 downTo 0) {
                // 从后往前先移除装饰物
                rv.removeItemDecorationAt(item)
            }
        }
        // 装饰物间隔
        val margin = resources.getDimensionPixelSize(R.dimen.vertical_margin)
        val adapter = HomeworkFileAdapter()
        rv.addItemDecoration(
            RecyclerViewItemDecoration.Builder(activity).
            color(Color.TRANSPARENT).
            thickness(margin).
            firstLineVisible(false).
            lastLineVisible(false).
            create())
        adapter.data = fileArr
        rv.adapter = adapter
        adapter.setOnItemChildClickListener { adapter, view, position ->
            clickFile(fileArr[position])
        }
        adapter.addChildClickViewIds(R.id.tv_download)
    }

    private fun clickFile(item: FileAttach) {
        HomeWorkUtil.clickFile(this, item)
    }


    /**
     * Counts real images by skipping the add tile, then requires either an image or non-blank
     * text.
     */
    private fun submit() {
        var isNotEmpty = 0
        for (it in imageDatas) {
            if (it.localPath != "empty_add") {
                isNotEmpty++
            }
        }

        if (isNotEmpty == 0) {
            val trim = requireView().findViewById<EditText>(R.id.et_input).text.toString().trim()
            if (trim.isEmpty()) {
                ToastUtil.showToastShort("请上传图片或者输入内容")
                return
            }
        }
        // An edit with no text or image change since entering edit mode is refused before any
        // network work.
        if (isEditing && !answerChange) {
            ToastUtil.showToastShort("您并未做任何修改")
            return
        }

        showProgressDialog()
        reqIng = true

        // Text-only answers are sent at once. With images, a signature is requested or the cached
        // one is reused, and the upload chain calls submitHomeworkAnswer when it ends.
        when (isNotEmpty) {
            0 -> submitHomeworkAnswer()

            else ->  {
                if (productsViewModel.aliossSignLiveData.value == null) {
                    productsViewModel.getAliossSignature("classwork")
                } else {
                    // 已有上传签名 直接上传图片
                    countSuccess = 0
                    uploadPic(0)
                }
            }
        }
    }

    /**
     * Builds the request from the trimmed input. studentWorkID is sent only in edit mode, so the
     * server can tell an update from a new answer.
     */
    private fun submitHomeworkAnswer() {
        val req = ReqSubmitHomeworkAnswer()
        req.workID = homeworkDetailInfo.ID
        req.content = requireView().findViewById<EditText>(R.id.et_input).text.toString().trim()
        if (isEditing) {
            // 修改提交
            val submitInfo = homeworkDetailInfo.ownSubmit
            req.studentWorkID = submitInfo?.ID
        }

        // Only entries with a fileUrl are sent, meaning saved images and images uploaded in this
        // pass; the add tile and unuploaded local files have none.
        req.imgArr = ArrayList()
        for (it in imageDatas) {
            if (!it.fileUrl.isNullOrEmpty()) {
                req.imgArr.add(it.fileUrl)
            }
        }

        // A first submission after a deadline of at least 1 that has already passed sends
        // repairType 1 with today's server date as submitDay. Every other case, edits included,
        // sends repairType 2.
        if (homeworkDetailInfo.ownSubmit == null) {
            // 首次提交
            val date2TimeStamp = TimeUtil.date2TimeStamp(homeworkDetailInfo.submitEndAt)
            val serverTime = TimeUtil.getServerTime()
            if (1 <= date2TimeStamp && date2TimeStamp < serverTime) {
                // "有服务器时间 并且截止时间小于当前时间 补交状态"
                req.repairType = 1
                req.submitDay = TimeUtil.getyMdForamtStr(TimeUtil.getServerTime())
            } else {
                // "正常首次提交"
                req.repairType = 2
            }
        } else {
            // 二次编辑提交
            req.repairType = 2
        }

        homeWorkViewModel.submitHomeworkAnswer(req);
    }

    /**
     * Handles one imageDatas entry per call and moves on through countSuccess. The index check
     * only triggers for an empty list, since the callbacks compare countSuccess with the size
     * themselves.
     */
    private fun uploadPic(index: Int) {
        if (index >= imageDatas.size) {
            // 已经处理完成了
            submitHomeworkAnswer()
            return
        }
        val bean = imageDatas[index]
        // Saved URLs and the add tile are skipped. For [url, local, add]: index 0 is skipped
        // (count 1), index 1 is uploaded (count 2), index 2 is skipped (count 3 equals size), then
        // the answer is submitted.
        if (!bean.fileUrl.isNullOrEmpty() || bean.localPath == "empty_add") {
            // 1. 已经上传过了 或者是空框
            LogUtil.writeDebug("不用上传了:$index")

            countSuccess++
            if (countSuccess < imageDatas.size) {
                uploadPic(countSuccess)
            } else {
                submitHomeworkAnswer()
            }
        } else if (!bean.compressPath.isNullOrEmpty()){
            // 2. 还没上传 且已有压缩图片
            val aliOssBean = productsViewModel.aliossSignLiveData.value!!
            FileUploadManager.uploadFile(aliOssBean, bean.compressPath!!,
                object : FileUploaderListener {
                    // A missing fullUrl counts as a failure and ends the pass. On success the
                    // returned URL is stored on the bean, so a retry skips that image.
                    override fun onSuccess(respEntity: UploadRespEntity?) {
                        if (respEntity == null || respEntity.fullUrl.isNullOrEmpty()) {
                            ToastUtil.showToastShort("上传失败")
                            dismissProgressDialog()
                            reqIng = false
                        } else {
                            bean.uploadIng = 0
                            countSuccess++
                            bean.fileUrl = respEntity.fullUrl
                            // 上传成功 处理下一张图吧
                            if (countSuccess < imageDatas.size) {
                                uploadPic(countSuccess)
                            } else {
                                submitHomeworkAnswer()
                            }
                        }
                    }

                    override fun onFailed(error: Any?) {
                        dismissProgressDialog()
                        ToastUtil.showToastShort("上传失败:$error")
                        reqIng = false
                    }
                }
            )
        } else {
            // An entry with no compressed file yet ends the pass silently. compressPath is filled
            // by the background compressor started in onActivityResult.
            dismissProgressDialog()
            reqIng = false
        }
    }

    /*显示大图*/
    private fun showLargeImage(satisWorkImgBean: ImageBean) {
        val urlList = ArrayList<String>()
        if (satisWorkImgBean.fileUrl.isNullOrEmpty()) {
            urlList.add(satisWorkImgBean.localPath!!)
        } else {
            urlList.add(satisWorkImgBean.fileUrl!!)
        }

        ImagePagerActivity.showActivity(activity, urlList, 0, true)
    }

    /*显示大图 画廊效果*/
    private fun showLargeImages(imagePaths: ArrayList<String>, index: Int) {
        // Opens the whole list at index; the last flag is true only when there is a single image.
        ImagePagerActivity.showActivity(activity, imagePaths, index, imagePaths.size < 2)
    }

    /**
     * Only picker-sourced entries carry localMedia, so just those are preselected; saved URL
     * images are not. Request code 5 is matched in onActivityResult.
     */
    override fun selectPic() {
        val list = ArrayList<LocalMedia>()
        for (tem in imageDatas) {
            if (tem.localMedia != null) {
                list.add(tem.localMedia!!)
            }
        }

        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setLanguage(LanguageConfig.CHINESE)
            .setPermissionsInterceptListener(getOnPermissionsInterceptListener())
            .setSelectedData(list)     // 传入已选照片
            .setSelectionMode(SelectModeConfig.MULTIPLE)       // 多选
            .setMaxSelectNum(MAX_NUMBER)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(5)
    }

    /*压缩本地选择的图片*/
    private fun compressAllPic(beans: List<ImageBean>) {
        synchronized(HomeWorkDetailFragment::class.java) {
            for (bean in beans) {
                if (bean.localPath != "empty_add") {
                    // 纯本地照片
                    if (bean.fileUrl.isNullOrEmpty()) {
                        val localPath = bean.localPath
                        if (!localPath.isNullOrEmpty()) {
                            //压缩图片
                            val file = File(AppFileUtil.getThumbnailPath(File(localPath)))
                            if (!file.exists()) {
                                BitmapUtils.compressPicToFile(
                                    File(localPath),
                                    file,
                                    HlsApp.getInstance().screenWidth,
                                    HlsApp.getInstance().screenHeight,
                                    2097152
                                )
                            }
                            bean.compressPath = file.absolutePath
                        }
                    }
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Counts the EditText's current text rather than s; typing "hello" shows "5/1000".
     */
    override fun afterTextChanged(s: Editable?) {
        answerChange = true
        val state = requireView().findViewById<EditText>(R.id.et_input).text.toString()
        sbCount.setLength(0)
        sbCount.append(state.length).append("/${1000}")
        requireView().findViewById<TextView>(R.id.tv_input_count).text = sbCount
    }

    /**
     * The picker returns the full selection, so imageDatas is rebuilt from the saved URLs in
     * attachs followed by the picked files; earlier local picks survive only because selectPic
     * passes them in as preselected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                5 -> {
                    val result = PictureSelector.obtainSelectorList(data)
                    if (result == null || result.isEmpty()) {
                        return
                    }
                    // An uninitialised selectMediaList means showInputView never ran, and the
                    // screen is closed instead of filling a grid that was never set up.
                    if (!this::selectMediaList.isInitialized) {
                        finish()
                        return
                    }
                    imageDatas.clear()
                    // 先保存网络图片数据
                    if (attachs != null && attachs!!.isNotEmpty()) {
                        for (attach in attachs!!) {
                            if (attach != null && attach.isNotEmpty()) {
                                val bean = ImageBean()
                                bean.fileUrl = attach
                                imageDatas.add(bean)
                            }
                        }
                    }
                    for (i in result.indices) {
                        // realPath is preferred. A path that is not absolute, such as a content
                        // URI string, is resolved to a file path through FileUriUtils.
                        var path = if (!result[i].realPath.isNullOrEmpty()) {
                            result[i].realPath
                        } else {
                            result[i].path
                        }
                        if (!path.startsWith("/")) {
                            val mFileUriUtils = FileUriUtils(activity)
                            path = mFileUriUtils.getFilePathByUri(Uri.parse(path))
                        }

                        val file = File(path)
                        // Existing files with a whitelisted extension are added. Other extensions
                        // are reported by name, and a missing file sends the user to the app
                        // settings to re-grant storage access.
                        if (file.exists()) {
                            val fileEnd = file.extension // 获取文件后缀名
                            val fileBean = ImageBean()
                            if (AppUtil.isWhiteListImgFormat(fileEnd)) {
                                fileBean.localPath = path
                                fileBean.localMedia = result[i]
                                imageDatas.add(fileBean)
                            } else {
                                AppUtil.showImgsNotWhiteList(file.name)
                            }
                        } else {
                            ToastUtil.showToastShort("照片读取失败，请重新开启一下存储权限")
                            SystemUtil.goIntentSetting(requireActivity())
                        }
                    }
                    if (imageDatas.size < MAX_NUMBER) {
                        val fileBean = ImageBean()
                        fileBean.localPath = "empty_add"
                        imageDatas.add(fileBean)
                    }
                    answerChange = true
                    imageAdapter.notifyDataSetChanged()
                    // The compressor gets a copy of the list so that later changes to imageDatas
                    // do not affect its loop; the beans themselves are shared, so compressPath
                    // shows up on the grid's entries.
                    val beans = ArrayList(imageDatas)
                    object : Thread() {
                        override fun run() {
                            super.run()
                            compressAllPic(beans)
                        }
                    }.start()
                }
            }
        }
    }

    /**
     * Receives EventBus events on the main thread. Only the homework_submit key is checked, and
     * its value only when it is a ReqSubmitHomeworkAnswer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: EventEntity) {
        when (entity.key) {
            "homework_submit" -> {
                val value = entity.value
                if (value is ReqSubmitHomeworkAnswer) {
                      val satisWorkSubmit: ReqSubmitHomeworkAnswer = value
                }
            }
        }
    }
}
