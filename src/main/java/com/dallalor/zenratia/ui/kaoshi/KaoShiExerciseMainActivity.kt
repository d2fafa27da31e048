/*
 * Runs a paper-based exam screen in two modes chosen by the launch bean: with doType 0 the user
 * answers questions against a countdown, and with doType 1 the user views a finished paper with
 * reference answers, correctness seals, teacher marks and collection toggling. Paper structure
 * arrives through KaoShiViewModel LiveData and is flattened into mPaperArrList. It is merged with
 * answers from the server or local preferences, then shown one question at a time through
 * curIndex, nextEx, prevEx and fillData. submitEx sends answers once answerChange is set;
 * subjective answers can carry up to six images, which are compressed on a worker thread and
 * uploaded one by one through uploadPic before the answer can go out. Group papers switch
 * sub-papers through changePaper, and the question position is kept in preferences so a later
 * visit resumes there.
 */
package com.dallalor.zenratia.ui.kaoshi

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.dallalor.core.base.ActivityTask
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.FileUriUtils
import com.dallalor.core.util.GlideEngine
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.PaperParseBean
import com.dallalor.zenratia.bean.ReqSubmitKaoShiAnswerBean
import com.dallalor.zenratia.data.getDisablePaperWaterMark
import com.dallalor.zenratia.data.getLoginState
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.UserSettingData
import com.dallalor.zenratia.dialog.ItemConfirmDialog
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.KaoShiAnswerStatisticInfo
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.uploader.FileUploadManager
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.exercise.adapter.ExerciseAnswerOptionAdapter
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.ui.kaoshi.card.KaoShiCardSheetActivity
import com.dallalor.zenratia.ui.kaoshi.card.KaoShiCardSheetDialog
import com.dallalor.zenratia.ui.kaoshi.report.KaoShiGroupPaperReportActivity
import com.dallalor.zenratia.ui.kaoshi.report.KaoShiPaperReportActivity
import com.dallalor.zenratia.ui.paper.AnswerOptionBean
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.PaperSPUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.KaoShiViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import com.dallalor.zenratia.widget.SingleViewPager
import com.dallalor.zenratia.widget.WaterMarkBg
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia

import com.luck.picture.lib.language.LanguageConfig
import kotlinx.android.synthetic.main.activity_kaoshi_exercise_main.*

import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the TextWatcher for et_answer, so any edit to the subjective answer sets answerChange.
 * View clicks reach onClick through the listeners registered in bindEvent.
 */
class KaoShiExerciseMainActivity : SelectImageBaseActivity(), TextWatcher {

    /**
     * Server time at which the current answering stretch began; 0 means no stretch is running.
     * fillData and onResume set it, and recordTime clears it from onPause.
     */
    var startRecordTime = 0L
    /**
     * Set when the user asks to submit the whole paper while the current answer still has to be
     * sent. The submitExLiveData observer and the submitKaoShiAnswer error branch then open the
     * submit page and clear it.
     */
    var wantSubmitPaper = false
    /**
     * True once the current question's answer has been edited since fillData. submitEx only sends
     * when it is set, and updateNextText uses it to choose the tv_next label.
     */
    var answerChange = false
    /**
     * Stem HTML last loaded into web_view_question. An identical stem is not reloaded, and the
     * view does not scroll to the top for it.
     */
    private var lastStem: String? = null
    lateinit var curPaperQuestion: ExerciseItemBean

    /**
     * Last value from the pager's onScrollChange. Any nonzero value means a page swipe is under
     * way; during that, dispatchTouchEvent swallows touches and option taps and tv_next are
     * ignored.
     */
    var mScrollType = 0

    /**
     * 0 for answering and 1 for viewing, copied from mParams in initData. Branches test == 0, <= 0
     * or > 0, so only these two values lead to defined behaviour.
     */
    var doType = 0
    /**
     * Topic HTML last loaded. Consecutive questions that share one passage leave both topic web
     * views untouched.
     */
    private var lastTopic: String? = null
    /**
     * Audio URL last shown. A new URL stops the player and resets the seek bar, while the same URL
     * lets playback continue across questions.
     */
    private var lastAudioUrl: String? = null
    var mHandler: Handler? = null

    //录音播放
    private var audioTimer: CountDownTimer? = null
    /**
     * True while the user drags seek_bar_audio, so handleAudioTime does not push the playback
     * position into the thumb. Release and seek completion clear it.
     */
    var seekbarDrag = false
    var timeDF: DecimalFormat? = null

    //倒计时
    private var examTimer: CountDownTimer? = null
    /**
     * Set when the exam countdown reaches zero. It makes the submitKaoShiPaper error observer
     * close the screen even though the paper submit failed.
     */
    var doPaperTimerEnd = false

    //单个试卷id
    var mCardID: String? = null

    //试卷组id
    var mGroupCardID: String? = null

    /**
     * Launch bean read from the "arg" extra in initData. Every later method reads it, so nothing
     * may run before initData assigns it.
     */
    lateinit var mParams: KaoShiMainBean

    var mCardSheetDialog: KaoShiCardSheetDialog? = null

    // 图片上传相关
    var attachs: ArrayList<String>? = null
    lateinit var imageAdapter: ImageAdapter
    lateinit var teacherMarkedAdapter: ImageAdapter
    lateinit var imageDatas: ArrayList<ImageBean>
    lateinit var markedList: ArrayList<ImageBean>
    lateinit var optionAdapter: ExerciseAnswerOptionAdapter
    /**
     * countSuccess counts images at the head of imageDatas that already have a remote URL, and it
     * is also the index of the next image to upload. imgCount counts real images and excludes the
     * add tile. An upload round is complete when countSuccess reaches imgCount, e.g. 2 of 5.
     */
    var countSuccess = 0
    var imgCount = 0
    /**
     * True only while autoSubmitSubjective runs submitEx. In that window submitEx may send while
     * offline and routes through GlobalScopeNetManager, and changeEx does not move to another
     * question.
     */
    var isAutoSubmit = false
    /**
     * True for a paper made of sub-papers. It decides whether submitting goes through the
     * statistics dialog and whether onBackPressed saves the sub-paper index.
     */
    var isGroup = false
    lateinit var sbCount: StringBuilder

    var mediaPlayer: MediaPlayer? = null
    private lateinit var loadPageHolder: LoadPageHolder
    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }
    private val kaoShiViewModel: KaoShiViewModel by lazy {
        ViewModelProvider(this).get(KaoShiViewModel::class.java)
    }
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    var sb = StringBuilder()

    //0待播放,1播放中,2播放完,3播放失败,4暂停
    var audioStatus = 0
    /**
     * Track length in milliseconds, taken from MediaPlayer when preparation finishes. It is the
     * seek bar maximum and the total shown by handleAudioTime.
     */
    var audioDuration = 0

    //试卷数据
    var mPaperInfo: PaperQuestionInfo? = null

    //当前练题在试卷中位置
    var curIndex = -1

    //获取到的答题信息
    var answerList: ArrayList<PaperAnswerBean>? = null

    //组合题试卷信息
    var mPaperParseBean: PaperParseBean? = null
    lateinit var paperUrl: String

    /**
     * Cap on images per subjective answer. The add tile is shown only below six, and the picker
     * allows six minus the attachments already uploaded, e.g. 2 uploaded leave 4 picks.
     */
    val MAX_NUMBER = 6
    /**
     * Set from the start of a compress and upload round until uploadPic reaches the end, meets an
     * image it cannot handle, or the signature request fails. While it is set, submitEx and the
     * submit-paper button refuse to send.
     */
    var uploading = false

    // 压缩图片路径与上传后的地址
    val pathUrlMap = HashMap<String, String>()

    //组合题切换时选项
    var mPaperIndex = -1

    //试卷数据
    var mPaperArrList: ArrayList<ExerciseItemBean>? = null

    // 已加载的试卷数据，按试卷地址缓存
    val paperInfoMap = HashMap<String, PaperQuestionInfo>()

    //是否显示解析
    var isShowParse = 1
    /**
     * Question type whose label is currently shown. The starting value of -1 forces the first
     * fillData to write the label.
     */
    private var lastQuestionType = -1
    override fun getLayoutResId(): Int = R.layout.activity_kaoshi_exercise_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance, with non-null saved state, is closed at once instead of being
        // rebuilt, because all exam state lives only in fields.
        if (savedInstanceState != null) {
            finish()
        }
    }

    /**
     * Reads the launch bean and sets up views for the mode, then builds the image adapters,
     * requests data and draws the watermark. For a group paper in doType 0, the sub-paper index
     * saved under "groupCard" plus the group id is restored; an out-of-range value falls back to
     * 0, e.g. a saved 3 with two sub-papers opens sub-paper 0.
     */
    override fun initData() {
        super.initData()
        mParams = intent.getSerializableExtra("arg") as KaoShiMainBean
        doType = mParams.doType
        loadPageHolder = LoadPageHolder(rl_container, arrayOf())
        loadPageHolder.setBackgroundClickEnable(false, true)
        when (doType) {
            0 -> {
                val subPaperList = mParams.subPaperList
                if (subPaperList == null || subPaperList.isEmpty()) {
                    paperUrl = mParams.paperUrl!!
                    mCardID = mParams.cardID
                    mGroupCardID = mCardID
                    // Setting mPaperIndex to 0 makes the guard in changePaper treat this single
                    // paper as already selected.
                    mPaperIndex = 0
                } else {
                    isGroup = true
                    mGroupCardID = mParams.cardID
                    if (subPaperList.size > 0) {
                        ll_sub_paper_name.visibility = View.VISIBLE
                        if (subPaperList.size > 1) {
                            if (!UserSettingData.getInstance().isCloseExamSwitchPaperTip()) {
                                rl_tip_switch_paper.visibility = View.VISIBLE
                            }
                            iv_switch_paper.visibility = View.VISIBLE
                        } else {
                            iv_switch_paper.visibility = View.GONE
                        }
                    }
                    val index = SharePreferencesUtil.getInteger("groupCard$mGroupCardID")
                    LogUtil.writeDebug("groupCard index:$index")
                    changePaper(if (index < subPaperList.size && index >= 0) index else 0)
                }
                tv_act_title.visibility = View.GONE
                ll_exam_timer_container.visibility = View.VISIBLE
                rv_grid_answer.visibility = View.GONE
                tv_my_answer_title.visibility = View.GONE
                tv_my_answer.visibility = View.GONE
                mHandler = object : Handler() {}
                tv_pre.visibility = View.GONE
            }
            1 -> {
                tv_act_title.visibility = View.VISIBLE
                ll_exam_timer_container.visibility = View.GONE
                tv_act_title.text = "查看试卷"
                ll_exam_timer_container.visibility = View.GONE
                iv_collect_exercise.visibility = View.VISIBLE
                tv_pre.visibility = View.VISIBLE
                // In view mode, paperType 2 marks a group paper. Only the group id is known until
                // getPaperParse returns the sub-papers, which then set mCardID through
                // changePaper.
                if (mParams.paperType == 2) {
                    mGroupCardID = mParams.cardID
                } else {
                    mCardID = mParams.cardID
                    mGroupCardID = mCardID
                }
            }
        }
        initImage()
        refreshData()
        addWaterMark()
    }

    /**
     * Creates the answer image list and its adapter, plus a second adapter that only previews
     * teacher-marked images. Grids use 6 columns on pad layouts and 3 otherwise. Answering mode
     * shows rv_grid, and viewing mode shows rv_grid_answer and rv_grid_answer_marked.
     */
    private fun initImage() {
        sbCount = StringBuilder()
        imageDatas = arrayListOf()
        markedList = arrayListOf()
        imageAdapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun clickPic(bean: ImageBean) {
                // The "empty_add" entry is the add-image tile. Tapping it asks for storage and
                // camera permission instead of opening a preview.
                if (bean.localPath == "empty_add") {
                    showDialogRequestImagePermissions("需要获取你的存储和相机权限，用以拍摄或选择相册图作为答题内容")
                } else {
                    showLargeImage(bean)
                }
            }

            // Removes an image and keeps the counters in step: imgCount drops by one, countSuccess
            // drops only if the image had an uploaded URL, and that URL leaves attachs. With six
            // images there was no add tile, so one is appended again. For example, deleting one of
            // six uploaded images leaves imgCount 5 and countSuccess 5, with the tile last.
            override fun delPic(bean: ImageBean) {
                imageDatas.remove(bean)
                changePicCount()
                if (!attachs.isNullOrEmpty()) {
                    if (!bean.fileUrl.isNullOrEmpty()) {
                        attachs!!.remove(bean.fileUrl!!)
                    }
                }
                val isNeedAddEmpty = imageDatas.isEmpty() || imageDatas.last().localPath != "empty_add"
                imgCount--
                if (!bean.fileUrl.isNullOrEmpty() && countSuccess > 0) {
                    countSuccess--
                }
                if (isNeedAddEmpty) {
                    val bean = ImageBean()
                    bean.localPath = "empty_add"
                    imageDatas.add(bean)
                }
                imageAdapter.notifyDataSetChanged()
                answerChange = true
                updateNextText()
            }
        }, doType == 0)
        imageAdapter.data = imageDatas
        teacherMarkedAdapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun clickPic(bean: ImageBean) {
                showLargeImage(bean)
            }

            override fun delPic(bean: ImageBean) {
            }
        }, false)
        teacherMarkedAdapter.data = markedList
        val perColum = if (AppUtil.isFitPadUI()) {
            6
        } else {
            3
        }
        if (doType == 0) {
            rv_grid.adapter = imageAdapter
            rv_grid.layoutManager = GridLayoutManager(mThis, perColum)
        } else {
            rv_grid_answer.adapter = imageAdapter
            rv_grid_answer.layoutManager = GridLayoutManager(mThis, perColum)
            rv_grid_answer_marked.adapter = teacherMarkedAdapter
            rv_grid_answer_marked.layoutManager = GridLayoutManager(mThis, perColum)
        }
    }

    /**
     * Registers click listeners and the text watcher and wires the audio seek bar. It then
     * attaches every LiveData observer once through netDataObserver.
     */
    override fun bindEvent() {
        super.bindEvent()
        tv_back.setOnClickListener(this)
        tv_card.setOnClickListener(this)
        tv_pre.setOnClickListener(this)
        tv_next.setOnClickListener(this)
        ll_content_container.setOnClickListener(this)
        tv_show_analyze.setOnClickListener(this)
        iv_audio.setOnClickListener(this)
        tv_submit_exam.setOnClickListener(this)
        et_answer.addTextChangedListener(this)
        iv_collect_exercise.setOnClickListener(this)
        ll_sub_paper_name.setOnClickListener(this)
        rl_tip_switch_paper.setOnClickListener(this)
        seek_bar_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (!seekBar.isSelected) {
                    seekBar.isSelected = true
                }
                seekbarDrag = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (seekBar.isSelected) {
                    seekBar.isSelected = false
                }
                seekbarDrag = false
                // Seeking is applied only on release. During the drag, seekbarDrag stops the
                // once-a-second timer from pulling the thumb back.
                mediaPlayer?.seekTo(seekBar.progress)
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }
        })
        netDataObserver()
    }

    /**
     * Swipe paging is first disabled and its listener cleared, then re-enabled only for papers
     * with more than one question. Swipe type -1 goes back and 1 goes forward, both through
     * submitEx, so a changed answer is sent before leaving. Swipes past either end only show a
     * toast.
     */
    private fun bindGestureEvent() {
        paper_move_pager.enableGesture = false
        paper_move_pager.enableMove = false
        paper_move_pager.setMoveGestureListener(null)
        mPaperArrList?.let { list ->
            if (list.size > 1) {
                paper_move_pager.enableGesture = true
                paper_move_pager.enableMove = true
                paper_move_pager.setMoveGestureListener(object : SingleViewPager.MoveGestureListener {
                    override fun changePage(type: Int) {
                        when (type) {
                            -1 -> {
                                if (curIndex == 0) {
                                    ToastUtil.showToastShort("已经是第一题啦!")
                                } else {
                                    submitEx(true)
                                }
                            }
                            1 -> {
                                if (curPaperQuestion.isLast) {
                                    ToastUtil.showToastShort("已经是最后一题啦!")
                                } else {
                                    submitEx(false)
                                }
                            }
                        }
                    }

                    override fun onScrollChange(type: Int) {
                        mScrollType = type
                    }
                })
            }
        }
    }

    /**
     * Paper-loading errors show the error page, and an answer-fetch error still shows the
     * questions without server answers. A failed answer submit still opens the submit page if the
     * user had asked to submit the paper.
     */
    private fun netDataObserver() {
        kaoShiViewModel.errorLiveData.observe(this) { errorBean ->
            when (errorBean.type) {
                "getPaperParse", "getPaperStructQuestion" -> {
                    showEmptyOrError(loadPageHolder, errorBean)
                    bindGestureEvent()
                }
                "getKaoShiAnswer" -> {
                    showExerciseView()
                }
                "submitKaoShiAnswer" -> {
                    if (wantSubmitPaper) {
                        gotoSubmitPaperPage()
                        wantSubmitPaper = false
                    }
                }
            }
        }

        // Registered with observeForever, so a submitKaoShiPaper failure is handled even while the
        // activity is stopped. After the countdown has run out, the screen closes anyway and a
        // finish event is posted with the group card id.
        kaoShiViewModel.errorLiveData.observeForever { errorBean ->
            when (errorBean.type) {
                "submitKaoShiPaper" -> {
                    dismissProgressDialog()
                    if (doPaperTimerEnd) {
                        finishDoPaper()
                        EventBus.getDefault().post(EventEntity("kaoshi_finish_paper", mGroupCardID))
                    }
                }
            }
        }

        // Handles a paper structure, whether freshly fetched or re-posted from paperInfoMap by
        // refreshData or showParsePaper.
        kaoShiViewModel.paperQuestionInfoLiveData.observe(this) { paperInfo ->
            if (paperInfo.structure.isNullOrEmpty()) {
                mPaperInfo = null
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                // Empty sections are removed back to front so indices stay valid.
                // processedStructure stops a cached object from being pruned again when it is
                // re-posted.
                if (!paperInfo.processedStructure) {
                    //去掉空数据
                    for (i in paperInfo.structure.size - 1 downTo 0) {
                        if (paperInfo.structure[i].questions.isNullOrEmpty()) {
                            paperInfo.structure.removeAt(i)
                        }
                    }
                    paperInfo.processedStructure = true
                }
                // Sections are flattened into one list. Only the final question gets isLast, which
                // the forward swipe and the animated submit both check.
                mPaperArrList = arrayListOf()
                paperInfoMap[paperInfo.paperUrl] = paperInfo
                for (item in paperInfo.structure) {
                    mPaperArrList?.addAll(item.questions)
                }
                if (!mPaperArrList.isNullOrEmpty()) {
                    mPaperArrList?.last()?.isLast = true
                }
                // index is 1-based across the whole paper, e.g. sections of 3 and 2 questions get
                // 1 to 5. A question with a storeTopicID but no topic borrows the topic of the
                // question in this paper whose ID equals that storeTopicID.
                var index = 1
                mPaperArrList?.forEach {
                    // 做题记录初始化 题目顺访
                    it.index = index++
                    //客观题目中部分没有题目阿文 根据storeTopicID查询
                    if (!it.storeTopicID.isNullOrEmpty() && it.storeTopicID != "0") {
                        val question = getQuestion(it.storeTopicID!!)
                        if (question != null && it.topic == null) {
                            it.topic = question.topic
                        }
                    }
                }
                // When an exam is continued, answers saved locally under mCardID plus the question
                // ID become PaperAnswerBean entries and are merged first. A server list that
                // arrives later replaces answerList and overwrites only the questions it covers,
                // so the other questions keep their local answers.
                val historyData = PaperSPUtil.getSharedPreferences().all
                if (!historyData.isNullOrEmpty() && mParams.isContinue == 1 && doType == 0) {
                    answerList = arrayListOf()
                    mPaperArrList?.forEach { item ->
                        val saveStr = PaperSPUtil.getString(mCardID + item.ID)
                        LogUtil.writeDebug("取到数据:$saveStr")
                        if (saveStr.isNotEmpty()) {
                            val bean = NetPkgUtil.getGson().fromJson(saveStr, ReqSubmitKaoShiAnswerBean::class.java)
                            val answerBean = PaperAnswerBean()
                            answerBean.answer = bean.answer
                            answerBean.exerciseID = bean.exerciseID
                            answerBean.attachs = bean.attachs
                            LogUtil.writeDebug("增加本地答案回显")
                            answerList?.add(answerBean)
                        }
                    }
                    mergeQuestionAnswer()
                }
                if (mPaperArrList.isNullOrEmpty()) {
                    mPaperInfo = null
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    LogUtil.writeDebug("试题数据为空")
                } else {
                    //赋值成员变量 方便取值使用
                    mPaperInfo = paperInfo
                    // Continued or group papers fetch server answers first and show the questions
                    // from the kaoShiAnswersLiveData observer. Otherwise questions appear at once;
                    // in doType 1, showParsePaper has already set answerList.
                    if (doType == 0 && (mParams.isContinue == 1 || isGroup)) {
                        kaoShiViewModel.getKaoShiAnswer(mCardID!!)
                    } else {
                        mergeQuestionAnswer()
                        showExerciseView()
                    }
                }
            }
            tv_sub_paper_name.text = paperInfo?.title
            bindGestureEvent()
        }
        productsViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "getAliossSignature" -> {
                    //获取签名失败
                    uploading = false
                }
            }
        }
        // A fresh signature resumes uploading at countSuccess, the first image in the list that
        // still lacks a URL.
        productsViewModel.aliossSignLiveData.observe(this) {
            uploadPic(countSuccess)
        }
        // Fires after a successful paper submit, whether the user confirmed it or the countdown
        // ran out.
        kaoShiViewModel.finishPaperLiveData.observeForever {
            dismissProgressDialog()
            finishDoPaper()
        }

        kaoShiViewModel.kaoShiAnswersLiveData.observe(this) {
            answerList = it
            mergeQuestionAnswer()
            showExerciseView()
        }
        // In view mode, a group result opens the sub-paper whose ID equals defaultSubCardID, or
        // sub-paper 0 if none matches. A group without sub-papers shows the empty page.
        kaoShiViewModel.paperParseLiveData.observe(this) {
            mPaperParseBean = it
            if (it.paperType == 2) {
                isGroup = true
                if (!it.subPaperList.isNullOrEmpty()) {
                    var index = 0
                    it.subPaperList.forEachIndexed { position, paperParseBean ->
                        if (paperParseBean.ID == mParams.defaultSubCardID) {
                            index = position
                        }
                    }
                    changePaper(index)
                    if (it.subPaperList.size > 0) {
                        ll_sub_paper_name.visibility = View.VISIBLE
                        if (it.subPaperList.size > 1) {
                            if (!UserSettingData.getInstance().isCloseExamSwitchPaperTip()) {
                                rl_tip_switch_paper.visibility = View.VISIBLE
                            }
                            iv_switch_paper.visibility = View.VISIBLE
                        } else {
                            iv_switch_paper.visibility = View.GONE
                        }
                    }
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
            } else {
                isGroup = false
                changePaper(0)
            }
        }
        userViewModel.errorLiveData.observe(this) {

        }
        // Collection replies carry the question ID: isCollection becomes 1 when collected and 2
        // after removal. The star is then redrawn from curPaperQuestion.
        userViewModel.delCollectLiveData.observe(this) {
            getQuestion(it)?.isCollection = 2
            updateCollectView()
            ToastUtil.showToastShort("取消成功")
        }
        userViewModel.collectLiveData.observe(this) {
            getQuestion(it)?.isCollection = 1
            updateCollectView()
            ToastUtil.showToastShort("收藏成功")
        }
        userViewModel.collectStatusLiveData.observe(this) {
            it?.apply {
                getQuestion(this.id)?.isCollection = this.collectStatus
                updateCollectView()
            }
        }
        // Before a group submit, statistics for each sub-paper, or for the single paper, are
        // listed in a confirm dialog. Only confirming calls submitExam.
        kaoShiViewModel.kaoShiAnswerStatisticLiveData.observe(this) {
            val list = arrayListOf<KaoShiAnswerStatisticInfo>()
            if (isGroup) {
                if (!it.subPaperList.isNullOrEmpty()) {
                    list.addAll(it.subPaperList)
                }
            } else {
                list.add(it)
            }
            PaperSubmitConfirmDialog(mThis, list) { isSubmit ->
                if (isSubmit) {
                    submitExam()
                }
            }.show()
        }
        // After an answer submit started by the submit-paper button, the button label is reset and
        // the submit page opens 500 ms later. The answer sheet dialog, if it exists, is refreshed
        // after every successful submit.
        kaoShiViewModel.submitExLiveData.observe(this) {
            if (wantSubmitPaper) {
                wantSubmitPaper = false
                answerChange = false
                updateNextText()
                HlsApp.getInstance().getMHandler()?.let { handler ->
                    handler.postDelayed({
                        gotoSubmitPaperPage()
                    }, 500)
                }
            }
            mCardSheetDialog?.notifyDataChanged()
        }
    }

    /**
     * Stores the sub-paper's answers and parse flag, then reuses the structure cached under newUrl
     * or fetches it. Both paths end in the paperQuestionInfoLiveData observer.
     */
    fun showParsePaper(item: PaperParseBean) {
        answerList = item.answer
        isShowParse = item.isShowParse
        val info = paperInfoMap[item.newUrl]
        if (info == null) {
            kaoShiViewModel.getPaperStructQuestion(item.newUrl!!)
        } else {
            LogUtil.writeDebug("已经有试卷数据了 showParsePaper")
            kaoShiViewModel.paperQuestionInfoLiveData.value = info
        }
    }

    private fun updateCollectView() {
        // Needs curPaperQuestion to be set, so it is only called after fillData has run or from a
        // reply about the current question.
        if (curPaperQuestion.isCollection == 1) {
            iv_collect_exercise.setImageResource(R.drawable.icon_collected_20)
        } else {
            iv_collect_exercise.setImageResource(R.drawable.icon_collect_nor_20)
        }
    }

    /**
     * When a report is wanted, the group or single report opens after 1000 ms and only then does
     * this screen finish. Otherwise the screen finishes at once.
     */
    private fun finishDoPaper() {
        if (mParams.isShowReport == 1) {
            HlsApp.getInstance().getMHandler()?.let { handler ->
                handler.postDelayed({
                    if (mParams.paperType == 2) {
                        KaoShiGroupPaperReportActivity.start(mThis, mGroupCardID!!, mParams.examinationID!!)
                    } else {
                        KaoShiPaperReportActivity.start(mThis, mCardID!!, mParams.examinationID!!, null)
                    }
                    finish()
                }, 1000)
            }
        } else {
            finish()
        }
        // Runs right away, before the delayed report launch, closing any submit-page activity that
        // is open.
        ActivityTask.getInstance().finishAllActivity(KaoShiCardSheetActivity::class.java)
    }

    /**
     * Shows the empty page when there are no questions. Otherwise marks loading as done and, when
     * answering, starts the countdown only if none is running, so reloading a sub-paper does not
     * restart it. Then shows the saved or first question.
     */
    private fun showExerciseView() {
        if (ListUtil.isEmpty(mPaperArrList)) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        } else {
            //考试模式开始倒计时 并且从上次记录位置开始答题
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            if (doType == 0) {
                ll_exam_timer_container.visibility = View.VISIBLE
                if (examTimer == null) beginExamTimer()
                tv_submit_exam.visibility = View.VISIBLE
                val temPosition: Int = SharePreferencesUtil.getInteger("answerCard$mCardID")
                curIndex = 0
                // The saved position is used only when it falls inside the list; a negative or
                // too-large value falls back to 0.
                if (!mPaperArrList.isNullOrEmpty() && temPosition >= 0 && temPosition < mPaperArrList!!.size) {
                    curIndex = temPosition
                }
                // nextEx increments first, so curIndex is set one below the target. For example, a
                // saved 3 becomes 2 and nextEx shows index 3. In doType 1, curIndex is still -1
                // from changePaper, so the first question appears.
                curIndex--
            }
            nextEx()
            handleSheetData()
            tv_question_total.text = mPaperArrList?.size.toString()
        }
    }

    /**
     * Attaches each answer to the question whose ID matches its exerciseID. Answers with a null or
     * empty id, or an id not in this paper, are skipped.
     */
    private fun mergeQuestionAnswer() {
        if (!mPaperArrList.isNullOrEmpty() && !answerList.isNullOrEmpty()) {
            answerList?.forEach {
                if (null != it && !it.exerciseID.isNullOrEmpty()) {
                    val question = getQuestion(it.exerciseID!!) ?: return@forEach
                    question.answer = it
                }
            }
        }
    }

    /**
     * Linear search by question ID over the flattened list; returns null when no paper is loaded
     * or the id is absent.
     */
    private fun getQuestion(id: String): ExerciseItemBean? {
        mPaperArrList?.let { list ->
            for (item in list) {
                if (item.ID == id) {
                    return item
                }
            }
        }
        return null
    }

    private fun beginExamTimer() {
        // seconds comes from the launch bean, e.g. 5400 gives a countdown of 5,400,000 ms.
        startExamTimer(mParams.seconds * 1000L)
    }

    //展示图片数量可拍照数量
    private fun changePicCount() {
        // Counts only real images, so two images plus the add tile read as "2/6 张".
        sbCount.setLength(0)
        var count = 0
        imageDatas.forEach {
            if (it.localPath != "empty_add") {
                count++
            }
        }
        sbCount.append(count).append("/6 张")
        tv_pic_count.text = sbCount.toString()
    }

    private fun showLargeImage(bean: ImageBean) {
        // Hides the keyboard and opens a one-image viewer, preferring the uploaded URL over the
        // local path. It shows a toast when neither exists.
        KeyBoardUtil.hideKeyBoard(mThis)
        // 跳转到大图浏览
        val list = arrayListOf<String>()
        if (!bean.fileUrl.isNullOrEmpty()) {
            list.add(bean.fileUrl!!)
        } else if (!bean.localPath.isNullOrEmpty()) {
            list.add(bean.localPath!!)
        }
        if (list.isNullOrEmpty()) {
            ToastUtil.showToastShort("没有图片数据")
        } else {
            ImagePagerActivity.showActivity(mThis, list, 0, true)
        }
    }

    /**
     * Local picks still in the list are handed to the picker as already-selected data. The limit
     * subtracts uploaded attachments, e.g. 6 - 2 = 4 when two are on the server. Request code 5 is
     * matched in onActivityResult.
     */
    override fun selectPic() {
        val selectData = arrayListOf<LocalMedia>()
        imageDatas.forEach { item ->
            if (item.localMedia != null) {
                item.localMedia?.let { selectData.add(it) }
            }
        }
        val hasDownload = if (attachs.isNullOrEmpty()) 0 else attachs!!.size
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).setLanguage(LanguageConfig.CHINESE).isPreviewImage(false).setSelectedData(selectData).setSelectionMode(SelectModeConfig.MULTIPLE).setMaxSelectNum(MAX_NUMBER - hasDownload).setImageEngine(GlideEngine.createGlideEngine()).forResult(5)
    }

    //组合题切换试卷
    fun changePaper(index: Int) {
        // Acts only when the index differs from the current one. It resets curIndex to -1 so the
        // first shown question is index 0 or a saved position, and drops the answer sheet dialog
        // built for the old paper. When answering, it clears per-paper upload, audio, answer and
        // timing state before reloading. When viewing, it loads the chosen sub-paper, or the whole
        // parse result for a single paper.
        if (mPaperIndex != index) {
            mPaperIndex = index
            curIndex = -1
            //切换试卷，把答题卡清空
            mCardSheetDialog?.dismiss()
            mCardSheetDialog = null
            if (doType == 0) {
                val paperBean = mParams.subPaperList!![index]
                paperUrl = paperBean.newUrl
                mCardID = paperBean.ID
                //清空图片相关内容 切换试卷相关操作
                attachs = null
                countSuccess = 0
                imgCount = 0
                //清空音频相关内容
                stopAudio()
                answerChange = false
                startRecordTime = 0L
                mPaperInfo = null
                answerList = null
                refreshData()
            } else {
                val item: PaperParseBean = if (isGroup) {
                    mPaperParseBean!!.subPaperList[index]
                } else {
                    mPaperParseBean!!
                }
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
                showParsePaper(item)
            }
        }
    }

    /**
     * When answering, it reuses the structure cached for paperUrl or fetches it. When viewing, it
     * always requests the parse result for the group card and examination, whose observer selects
     * a sub-paper.
     */
    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        if (doType == 0) {
            val info = paperInfoMap[paperUrl]
            if (info == null) {
                kaoShiViewModel.getPaperStructQuestion(paperUrl)
            } else {
                LogUtil.writeDebug("已经有试卷数据了 refreshData")
                kaoShiViewModel.paperQuestionInfoLiveData.value = info
            }
        } else {
            kaoShiViewModel.getPaperParse(mGroupCardID!!, mParams.examinationID!!)
        }
    }

    private fun fillData() {
        // The timing start is set only once per stretch. recordTime clears it on pause, and
        // onResume sets it again.
        if (doType == 0 && startRecordTime < 1) {
            startRecordTime = AppUtil.getServerTime()
        }
        countSuccess = 0
        imgCount = 0

        //题目编号 一共xx题
        sb.setLength(0)
        sb.append(curIndex + 1).append("/").append(mPaperArrList!!.size)
        if (!curPaperQuestion.structureName.isNullOrEmpty()) {
            tv_paper_group_name.visibility = View.VISIBLE
            tv_paper_group_name.text = curPaperQuestion.structureName
        } else {
            tv_paper_group_name.visibility = View.GONE
        }
        if (!curPaperQuestion.structureDescription.isNullOrEmpty()) {
            tv_paper_group_desc.visibility = View.VISIBLE
            tv_paper_group_desc.text = curPaperQuestion.structureDescription
        } else {
            tv_paper_group_desc.visibility = View.GONE
        }
        // The topic passage is hidden when empty. When it changes, it is reloaded into both the
        // inline and the floating web view, and the touch layer's top margin is reset.
        // listenTopicHeight later decides whether the floating copy shows.
        var isTopicChange = false
        if (StringUtil.isEmpty(curPaperQuestion.topic?.topic)) {
            tv_subject_tip.visibility = View.GONE
            web_view_subject.visibility = View.GONE
            subject_float_container.visibility = View.GONE
            lastTopic = null
            isTopicChange = true
        } else if (lastTopic != curPaperQuestion.topic?.topic) {
            tv_subject_tip.visibility = View.VISIBLE
            web_view_subject.visibility = View.VISIBLE
            isTopicChange = true
            val lay = mll_touch.layoutParams as ViewGroup.MarginLayoutParams
            lay.topMargin = 0
            mll_touch.layoutParams = lay
            AppUtil.setAndListenWebView(web_view_subject, { height ->
                listenTopicHeight(height)
            })
            web_view_subject.setOnLongClickListener {
                true
            }
            web_view_subject.isLongClickable = false
            web_view_subject.loadDataWithBaseURL(
                    null, AppUtil.getPaperHtmlData(curPaperQuestion.topic?.topic),
                    "text/html", "utf-8", null
            )
            lastTopic = curPaperQuestion.topic?.topic
            mll_touch.visibility = View.VISIBLE
            AppUtil.setPaperWebView(web_view_float, 0, -1)
            web_view_float.setOnLongClickListener {
                true
            }
            web_view_float.isLongClickable = false
            web_view_float.loadDataWithBaseURL(
                    null, AppUtil.getPaperHtmlData(curPaperQuestion.topic?.topic),
                    "text/html", "utf-8", null
            )
        }
        //是否有音频
        if (StringUtil.isEmpty(curPaperQuestion.topic?.audio)) {
            ll_audio_container.visibility = View.GONE
            tv_audio_tip.visibility = View.GONE
            stopAudio()
            lastAudioUrl = null
        } else if (lastAudioUrl != curPaperQuestion.topic?.audio) {
            ll_audio_container.visibility = View.VISIBLE
            tv_audio_tip.visibility = View.VISIBLE
            tv_audio_time.text = "--/--"
            seek_bar_audio.progress = 0
            stopAudio()
            updateAudioView()
            lastAudioUrl = curPaperQuestion.topic?.audio
        }

        //当前题型
        if (lastQuestionType != curPaperQuestion.questionType) {
            tv_question_types.text = AppUtil.getExerciseTypeText(curPaperQuestion.questionType)
            lastQuestionType = curPaperQuestion.questionType
        }
        // In view mode, objective questions get a seal: isCorrect 2 shows the wrong seal, 1 the
        // correct seal, and anything else, including no answer, the not-done seal. The stem margin
        // shrinks to 0 beside the seal.
        if (doType == 1 && curPaperQuestion.isObjective()) {
            iv_do_status.visibility = View.VISIBLE
            when (curPaperQuestion.answer?.isCorrect) {
                2 -> {
                    iv_do_status.setImageResource(R.drawable.icon_paper_seal_error)
                }
                1 -> {
                    iv_do_status.setImageResource(R.drawable.icon_paper_seal_corret)
                }
                else -> {
                    iv_do_status.setImageResource(R.drawable.icon_paper_seal_notdo)
                }
            }
            val lay = web_view_question.layoutParams as? ViewGroup.MarginLayoutParams
            lay?.topMargin = 0
        } else {
            iv_do_status.visibility = View.GONE
            val lay = web_view_question.layoutParams as? ViewGroup.MarginLayoutParams
            lay?.topMargin = resources.getDimensionPixelSize(R.dimen.d_5dp)
        }
        sb.setLength(0)
        sb.append(curIndex + 1).append("/")
        // Only the current number and a slash are shown here, e.g. "4/"; tv_question_total holds
        // the total.
        tv_question_position.text = sb.toString() //1/4

        //设置试题分数
        if (!curPaperQuestion.score.isNullOrEmpty()) {
            tv_question_point.visibility = View.VISIBLE
            sb.setLength(0)

            sb.append(StringUtil.formatDot(curPaperQuestion.score, 1)).append("分")

            tv_question_point.text = sb.toString()
        } else {
            tv_question_point.visibility = View.GONE
        }

        // The stem reloads only when it differs from the last one. An unchanged stem also cancels
        // the scroll to the top, so scrolling up needs both a changed or empty topic and a new
        // stem.
        if (lastStem != curPaperQuestion.stem) {
            AppUtil.setPaperWebView(web_view_question)
            web_view_question.setOnLongClickListener {
                true
            }
            web_view_question.isLongClickable = false
            web_view_question.visibility = View.VISIBLE
            web_view_question.loadDataWithBaseURL(
                    null, AppUtil.getPaperHtmlData(curPaperQuestion.stem),
                    "text/html", "utf-8", null
            )
            lastStem = curPaperQuestion.stem
        } else {
            isTopicChange = false
        }
        // answerChange is reset after updateAnswer, because et_answer.setText there fires
        // afterTextChanged, which would otherwise mark a freshly shown answer as edited.
        updateAnswer()
        answerChange = false
        isAutoSubmit = false
        if (isTopicChange) {
            scroll_view.fullScroll(View.FOCUS_UP)
        }
        updateNextText()
        updateCollectView()
        // In view mode the collect state is asked from the server unless the question is already
        // known to be collected.
        if (doType == 1 && curPaperQuestion.isCollection != 1) {
            userViewModel.getCollectStatus(curPaperQuestion.ID)
        }
        // The pager is told whether it stands at the first question (-1), the last (1) or in
        // between (0). Single-question papers leave it as it is.
        mPaperArrList?.let { list ->
            if (list.size > 1) {
                if (curIndex == 0) {
                    paper_move_pager.curIndex = -1
                } else if (curIndex == list.size - 1) {
                    paper_move_pager.curIndex = 1
                } else {
                    paper_move_pager.curIndex = 0
                }
            }
        }
    }

    /**
     * Only answering mode changes the label. Single-choice objective questions always read "下一题",
     * because a tap already submits and advances. A multiple-choice question (type 2) offers the
     * submit label only when it has changed and has at least one checked option. Other types offer
     * it whenever they have changed.
     */
    private fun updateNextText() {
        if (doType == 0) {
            if (curPaperQuestion.isSingleChoiceObjective()) {
                tv_next.text = "下一题"
            } else if (curPaperQuestion.questionType == 2) {
                if (answerChange) {
                    var submit = curPaperQuestion.options.count {
                        it.check
                    }
                    if (submit > 0) {
                        tv_next.text = "提交本题答案"
                    } else {
                        tv_next.text = "下一题"
                    }
                } else {
                    tv_next.text = "下一题"
                }
            } else {
                if (answerChange) {
                    tv_next.text = "提交本题答案"
                } else {
                    tv_next.text = "下一题"
                }
            }
        }
    }

    fun listenTopicHeight(height: Int) {
        // The floating topic copy shows when the passage is taller than four fifths of the screen
        // width, e.g. above 864 px on a 1080 px wide screen.
        if (height > HlsApp.getInstance().getScreenWidth() / 5 * 4) {
            subject_float_container.visibility = View.VISIBLE
        } else {
            subject_float_container.visibility = View.GONE
        }
    }

    /**
     * Rebuilds the answer area for curPaperQuestion. Objective questions get an option list plus a
     * reference answer and the user's answer as letters. Subjective questions get the text field,
     * the image grid and an HTML reference. Analysis and teacher comment follow for both.
     */
    private fun updateAnswer() {
        attachs = null
        rv_grid_answer.visibility = View.GONE
        rv_grid_answer_marked.visibility = View.GONE
        tv_teacher_marked_title.visibility = View.GONE
        handleAnswerContainer()
        if (curPaperQuestion.isObjective()) {
            val exerciseAnswer = curPaperQuestion.answer?.answer
            var isErrorOption = false
            val option = curPaperQuestion.options
            if (option.isNullOrEmpty()) {
                isErrorOption = true
            } else {
                option.forEachIndexed { index, answerOptionBean ->
                    if (answerOptionBean == null) {
                        isErrorOption = true
                    } else {
                        // Options are checked by index string, e.g. a saved answer ["0","2"]
                        // checks options 0 and 2.
                        answerOptionBean.check = exerciseAnswer?.contains(index.toString()) == true
                    }
                }
            }
            optionAdapter = ExerciseAnswerOptionAdapter()
            optionAdapter.tranparent = true
            // If the options list is empty or holds a null, the adapter gets no data and no
            // options are drawn.
            if (!isErrorOption) {
                optionAdapter.data = option
            }
            if (doType == 0) {
                optionAdapter.setOnItemClickListener { _, _, position ->
                    clickOption(option[position])
                }
            } else {
                optionAdapter.showType = 1
            }
            rv_answer_option.adapter = optionAdapter
            rv_answer_option.visibility = View.VISIBLE
            ll_et_pic_conainer.visibility = View.GONE
            tv_show_analyze.visibility = View.GONE
            ll_objective_standard.visibility = View.VISIBLE
            web_view_standard_answer.visibility = View.GONE
            tv_web_answer_title.visibility = View.GONE
            var answerContent = ""
            var standardAnswer = ""
            // 选项下标转换为字母
            try {
                if (curPaperQuestion.questionType == 2) {
                    sb.setLength(0)
                    curPaperQuestion.reference.forEach {
                        // Reference indices become letters joined by commas, e.g. ["0","2"] gives
                        // "A,C". An empty reference list makes deleteCharAt throw; the outer catch
                        // logs it and the answer text stays empty.
                        sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[it.toInt()]).append(",")
                    }
                    sb.deleteCharAt(sb.length - 1)
                    standardAnswer = sb.toString()
                    if (doType != 0 && !exerciseAnswer.isNullOrEmpty()) {
                        sb.setLength(0)
                        try {
                            exerciseAnswer.forEach {
                                sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[it.toInt()]).append(",")
                            }
                            sb.deleteCharAt(sb.length - 1)
                        } catch (e: Exception) {
                        }
                        answerContent = sb.toString()
                    }
                } else if ((curPaperQuestion.questionType == 3 || curPaperQuestion.questionType == 1) && !curPaperQuestion.reference.isNullOrEmpty()) {
                    try {
                        standardAnswer = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[curPaperQuestion.reference[0]!!.toInt()].toString()
                        if (doType != 0 && !exerciseAnswer.isNullOrEmpty()) {
                            answerContent = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[exerciseAnswer[0].toInt()].toString()
                        }
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
                LogUtil.writeDebug("异常了:" + e)
            }

            // The span skips the first five characters of the label, so only the text after the
            // label prefix takes the colour.
            val answerBuilder = SpannableString("正确答案: $standardAnswer")
            answerBuilder.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.exercise_sheet_text_yes)),
                    5,
                    answerBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_standard_answer.text = answerBuilder

            if (answerContent.isNullOrEmpty()) {
                tv_objective_my_answer.text = "我的答案: 未作答"
            } else {
                val myAnswerBuilder = SpannableString("我的答案: $answerContent")
                var myAnswerColor = resources.getColor(R.color.exercise_sheet_text_yes)
                val isCorrect = curPaperQuestion.answer?.isCorrect
                // The user's letters get the exercise_sheet_text_yes colour only when isCorrect is
                // 1. Any other value, or a missing answer bean, gets exercise_sheet_text_no.
                if (null != curPaperQuestion.answer && null != isCorrect && isCorrect == 1) {
                } else {
                    myAnswerColor = resources.getColor(R.color.exercise_sheet_text_no)
                }
                myAnswerBuilder.setSpan(
                        ForegroundColorSpan(myAnswerColor),
                        5,
                        myAnswerBuilder.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tv_objective_my_answer.text = myAnswerBuilder
            }

            ll_web_container.removeAllViews()
            ll_web_container.visibility = View.GONE
            tv_my_answer_title.visibility = View.GONE
            tv_my_answer.visibility = View.GONE
            tv_teacher_marked_title.visibility = View.GONE
        } else {

            ll_objective_standard.visibility = View.GONE
            ll_et_pic_conainer.visibility = View.VISIBLE
            // The reference answer is the first reference entry. A missing or empty one falls back
            // to the fixed text "无".
            var standardAnswer: String? = "无"
            if (!curPaperQuestion.reference.isNullOrEmpty()) {
                standardAnswer = curPaperQuestion.reference?.get(0)
            }
            if (StringUtil.isEmpty(standardAnswer)) {
                standardAnswer = "无"
            }
            // The first element of the saved answer list becomes the text; a null or empty list
            // gives null, which clears et_answer.
            val subjectAns = if (curPaperQuestion.answer?.answer == null || curPaperQuestion.answer?.answer.isNullOrEmpty() || curPaperQuestion.answer?.answer == null) {
                null
            } else {
                curPaperQuestion.answer?.answer?.get(0)
            }
            et_answer.setText(subjectAns)
            ll_web_container.removeAllViews()
            ll_web_container.visibility = View.GONE
            web_view_standard_answer.visibility = View.VISIBLE
            AppUtil.setPaperWebView(web_view_standard_answer)
            web_view_standard_answer.setOnLongClickListener {
                true
            }
            web_view_standard_answer.isLongClickable = false
            web_view_standard_answer.loadDataWithBaseURL(
                    null, AppUtil.getPaperHtmlData(standardAnswer!!),
                    "text/html", "utf-8", null
            )
            // Uploaded attachments fill the image list, so imgCount and countSuccess start equal
            // and nothing is waiting to upload. The add tile is appended only when answering and
            // below six images.
            imageDatas.clear()
            attachs = curPaperQuestion.answer?.attachs
            attachs?.forEach {
                if (!it.isNullOrEmpty()) {
                    val bean = ImageBean()
                    bean.fileUrl = it
                    imageDatas.add(bean)
                }
            }
            imgCount = imageDatas.size
            countSuccess = imgCount
            //添加空bean
            if (doType == 0 && imageDatas.size < MAX_NUMBER) {
                val bean = ImageBean()
                bean.localPath = "empty_add"
                imageDatas.add(bean)
            }
            imageAdapter.notifyDataSetChanged()
            // Outside answering mode, teacher-marked images fill the second grid and its title.
            // They are shown only when the answer carries any.
            if (doType > 0) {
                val commentAttachs = curPaperQuestion.answer?.attachsComment
                if (!commentAttachs.isNullOrEmpty()) {
                    rv_grid_answer_marked.visibility = View.VISIBLE
                    markedList.clear()
                    commentAttachs.forEach {
                        if (null != it && it.isNotEmpty()) {
                            val bean = ImageBean()
                            bean.fileUrl = it
                            markedList.add(bean)
                        }
                    }
                    teacherMarkedAdapter.notifyDataSetChanged()
                    tv_teacher_marked_title.visibility = View.VISIBLE
                }
            }
            changePicCount()
            rv_answer_option.visibility = View.GONE
            tv_web_answer_title.visibility = View.VISIBLE
            if (doType == 0) {
                tv_show_analyze.visibility = View.GONE
            } else {
                // In view mode the input area is hidden. The user's text, or "未作答" when neither
                // text nor images exist, shows in tv_my_answer; with only images, the text view
                // hides and the image grid shows instead.
                tv_show_analyze.visibility = View.GONE
                ll_et_pic_conainer.visibility = View.GONE
                if (attachs.isNullOrEmpty()) {
                    rv_grid_answer.visibility = View.GONE
                } else {
                    rv_grid_answer.visibility = View.VISIBLE
                }
                tv_my_answer_title.visibility = View.VISIBLE
                if (subjectAns.isNullOrEmpty() && (attachs.isNullOrEmpty())) {
                    tv_my_answer.visibility = View.VISIBLE
                    tv_my_answer.text = "未作答"
                } else if (!subjectAns.isNullOrEmpty()) {
                    tv_my_answer.text = subjectAns
                    tv_my_answer.visibility = View.VISIBLE
                } else {
                    tv_my_answer.visibility = View.GONE
                }
            }
        }
        // isShowParse comes from the sub-paper result in view mode and otherwise keeps its
        // starting value of 1. An empty analysis shows fixed text instead of the web view.
        if (isShowParse == 1) {
            tv_parse_label.visibility = View.VISIBLE
            if (curPaperQuestion.parse.isNullOrEmpty()) {
                web_view_analyze.visibility = View.GONE
                tv_analyze.visibility = View.VISIBLE
                tv_analyze.text = "暂无解析"
            } else {
                AppUtil.setPaperWebView(web_view_analyze)
                web_view_analyze.setOnLongClickListener {
                    true
                }
                web_view_analyze.isLongClickable = false
                tv_analyze.visibility = View.GONE
                web_view_analyze.visibility = View.VISIBLE
                web_view_analyze.loadDataWithBaseURL(
                        null, AppUtil.getPaperHtmlData(curPaperQuestion.parse),
                        "text/html", "utf-8", null
                )
            }
        } else {
            tv_parse_label.visibility = View.GONE
            tv_analyze.visibility = View.GONE
            web_view_analyze.visibility = View.GONE
        }


        if (!curPaperQuestion.answer?.comment.isNullOrEmpty()) {
            AppUtil.setPaperWebView(web_teacher_comment)
            web_teacher_comment.setOnLongClickListener {
                true
            }
            web_teacher_comment.isLongClickable = false
            web_teacher_comment.visibility = View.VISIBLE
            tv_teacher_comment_title.visibility = View.VISIBLE
            LogUtil.writeDebug("评语：" + curPaperQuestion.answer?.comment)
            web_teacher_comment.loadDataWithBaseURL(
                    null, AppUtil.getPaperHtmlData(curPaperQuestion.answer?.comment),
                    "text/html", "utf-8", null
            )
        } else {
            web_teacher_comment.visibility = View.GONE
            tv_teacher_comment_title.visibility = View.GONE
        }
    }

    /**
     * Ignored during a swipe. Multiple choice (type 2) toggles the option. Other types check only
     * the tapped option and schedule an automatic submit and advance, which runs after
     * answerChange has been set below.
     */
    private fun clickOption(item: AnswerOptionBean) {
        if (mScrollType != 0) {
            return
        }
        if (curPaperQuestion.questionType == 2) {
            item.check = !item.check
        } else {
            curPaperQuestion.options?.let { list ->
                list.forEach {
                    it.check = item == it
                }
            }
            autoNext()
        }
        answerChange = true
        optionAdapter.notifyDataSetChanged()
        updateNextText()
    }

    /**
     * Clears wantSubmitPaper so the answer is sent as a plain step, asks submitEx to animate
     * forward, and records the exercise when answering.
     */
    private fun submitAndAnimateToNext() {
        wantSubmitPaper = false
        submitEx(isPrev = false, isAnimate = true)
        if (doType == 0) {
            ExerciseUtil.doExerciseRecord(mThis)
        }
    }

    /**
     * Removing the pending runnable first means rapid taps on options advance only once, 100 ms
     * after the last tap.
     */
    private fun autoNext() {
        HlsApp.getInstance().getMHandler()?.let { handler ->
            handler.removeCallbacks(autoNextRunnable)
            handler.postDelayed(autoNextRunnable, 100)
        }
    }

    private val autoNextRunnable = Runnable { submitAndAnimateToNext() }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_back -> {
                onBackPressed()
            }
            R.id.tv_card -> {
                //点击跳转到答题卡界面
                gotoAnswerSheet()
            }
            R.id.tv_submit_exam -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                } else {
                    // Single-choice answers were already sent when tapped, so the submit page
                    // opens directly. A changed answer is sent first with wantSubmitPaper set, and
                    // the submit observers open the page afterwards. Unchanged answers go straight
                    // to the page.
                    if (curPaperQuestion.isSingleChoiceObjective()) {
                        gotoSubmitPaperPage()
                    } else if (answerChange) {
                        if (uploading) {
                            ToastUtil.showToastShort("正在上传图片...")
                        } else {
                            wantSubmitPaper = true
                            submitEx(false)
                        }
                    } else {
                        gotoSubmitPaperPage()
                    }
                }
            }
            R.id.tv_pre -> {
                isAutoSubmit = false
                submitEx(true)
            }
            R.id.tv_next -> {
                // Ignored during a swipe so a tap does not race the page animation.
                if (mScrollType != 0) {
                    return
                }
                isAutoSubmit = false
                submitAndAnimateToNext()
            }
            R.id.ll_content_container -> {
                KeyBoardUtil.hideKeyBoard(mThis)
            }
            R.id.tv_show_analyze -> {
                if (ll_answer_container.visibility == View.VISIBLE) {
                    ll_answer_container.visibility = View.GONE
                } else {
                    ll_answer_container.visibility = View.VISIBLE
                }
            }
            R.id.iv_audio -> {
                // Idle, finished and failed states start a fresh playback, playing pauses, and
                // paused resumes. updateAudioView keeps the icon in step.
                when (audioStatus) {
                    //待播放初始
                    0, 2, 3 -> {
                        //2播放完重新播放，3播放失败,重新onPrepared
                        playAudio()
                    }
                    1 -> {//播放中
                        mediaPlayer?.pause()
                        audioStatus = 4
                        updateAudioView()
                    }
                    4 -> {//暂停中
                        mediaPlayer?.start()
                        audioStatus = 1
                        updateAudioView()
                    }
                }
            }
            R.id.iv_collect_exercise -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    // An already-collected question is removed from collection, anything else is
                    // collected. Both need a network, and the LiveData replies update the star.
                    if (curPaperQuestion.isCollection == 1) {
                        userViewModel.delCollect(curPaperQuestion.ID, 5)
                    } else {
                        userViewModel.collectExercise(curPaperQuestion.ID, curPaperQuestion.subjectID)
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            // Lists the sub-paper titles from the launch bean when answering, or from the parse
            // result when viewing. Fewer than two titles do nothing. Before switching, the current
            // position is saved under "answerCard" plus the card id, so returning to this
            // sub-paper resumes there.
            R.id.ll_sub_paper_name -> {
                val titleList = arrayListOf<String>()
                if (doType == 0) {
                    mParams.subPaperList?.let { list ->
                        list.forEach {
                            titleList.add(it.title)
                        }
                    }
                } else {
                    mPaperParseBean?.subPaperList?.let { list ->
                        list.forEach {
                            titleList.add(it.title)
                        }
                    }
                }
                if (titleList.size < 2) {
                    return
                }
                ItemConfirmDialog(this@KaoShiExerciseMainActivity, "切换试卷", titleList, mPaperIndex) { index ->
                    SharePreferencesUtil.saveInteger("answerCard$mCardID", curIndex)
                    changePaper(index)
                    tv_sub_paper_name.text = titleList[index]
                }.show()
            }
            R.id.rl_tip_switch_paper -> {
                rl_tip_switch_paper.visibility = View.GONE
                UserSettingData.getInstance().setCloseExamSwitchPaperTip(true)
            }
        }
    }

    private fun handleAnswerContainer() {
        // The answer container is shown when viewing and hidden when answering.
        if (doType > 0) {
            ll_answer_container.visibility = View.VISIBLE
        } else {
            ll_answer_container.visibility = View.GONE
        }
    }

    private fun changeEx(isPrev: Boolean) {
        // After an automatic submit on leaving, the question is not changed. Otherwise moves back
        // or forward, with a toast at either end. At the last question in answering mode,
        // answerChange is cleared so the label reverts.
        if (isAutoSubmit) {
            //自动提交主观题目后，不要再切换了
            LogUtil.writeDebug("自动提交主观题就不切题了")
            return
        }
        if (isPrev) {
            if (curIndex > 0) {
                prevEx()
            } else {
                ToastUtil.showToastShort("已经是第一题啦!")
            }
        } else {
            if (curIndex == mPaperArrList!!.size - 1) {
                if (doType == 0) {
                    answerChange = false
                    tv_next.text = "下一题"
                }
                ToastUtil.showToastShort("已经是最后一题啦!")
            } else {
                nextEx()
            }
        }
    }

    /**
     * Sends the current answer only when answering, when it has changed and when the question has
     * an ID; otherwise it just moves. Offline sends and sends during an image upload are refused.
     * Images not yet uploaded start an upload round and return without moving, so the user must
     * press again.
     */
    private fun submitEx(isPrev: Boolean, isAnimate: Boolean = false) {
        if (mPaperArrList == null) {
            ToastUtil.showToastShort("数据异常")
            finish()
            return
        }
        if (doType <= 0 && answerChange && !curPaperQuestion.ID.isNullOrEmpty()) {
            if (!NetworkUtil.isNetworkAvailable() && !isAutoSubmit) {
                ToastUtil.showNetUnAvailableToast()
                return
            }
            if (uploading) {
                ToastUtil.showToastShort("正在上传图片")
                wantSubmitPaper = false
                return
            }
            val bean = PaperAnswerBean()
            var needSubmit = false
            if (curPaperQuestion.isObjective()) {
                bean.answer = arrayListOf()
                // Objective answers are the checked option indices as strings, e.g. options 1 and
                // 3 checked give ["1","3"].
                for (position in 0 until curPaperQuestion.options.size) {
                    if (curPaperQuestion.options[position].check) {
                        bean.answer.add(position.toString())
                    }
                }
                needSubmit = bean.answer.isNotEmpty()
            } else {
                val subjectAnswer = et_answer.text.toString().trim()
                if (subjectAnswer.isNotEmpty()) {
                    bean.answer = arrayListOf()
                    bean.answer.add(subjectAnswer)
                    needSubmit = true
                }
                // More than one entry in imageDatas means at least one real image, since the add
                // tile alone gives size 1.
                if (imageDatas.size > 1) {
                    needSubmit = true
                }
            }
            if (needSubmit || answerChange) {
                val requestBean = ReqSubmitKaoShiAnswerBean()
                // Attachments are taken only while the input area is visible. When it shows no
                // images, an empty list is sent so saved attachments are cleared.
                if (ll_et_pic_conainer.visibility == View.VISIBLE) {
                    if (imageDatas.size > 1) {
                        if (countSuccess < imgCount) {
                            if (!uploading) {
                                tryUploadPic()
                            }
                            ToastUtil.showToastShort("附件还在上传中，请稍等!")
                            return
                        }
                        bean.attachs = arrayListOf()
                        imageDatas.forEach {
                            if (!it.fileUrl.isNullOrEmpty()) {
                                bean.attachs.add(it.fileUrl)
                            }
                        }
                        requestBean.attachs = bean.attachs
                    } else {
                        requestBean.attachs = arrayListOf()
                    }
                }
                requestBean.cardID = mCardID
                requestBean.exerciseID = curPaperQuestion.ID
                requestBean.answer = bean.answer

                //auto 点击下一题 直接提交 不用等待 ViewModel 回调在切换题目
                if (isAutoSubmit) {
                    //离开的时候主观题自动提交
                    GlobalScopeNetManager.submitKaoShiAnswer(curPaperQuestion, bean, requestBean)
                    answerChange = false
                    updateNextText()
                } else {
                    // Normal sends go through the ViewModel and move on without waiting for the
                    // reply. While the paper is being submitted the question stays put; otherwise
                    // the pager animates forward when possible, or changeEx moves directly.
                    kaoShiViewModel.submitKaoShiAnswer(curPaperQuestion, bean, requestBean)
                    if (!wantSubmitPaper) {
                        if (isAnimate && !isPrev && mPaperArrList!!.size > 1 && !curPaperQuestion.isLast) {
                            paper_move_pager.gotoNext()
                        } else {
                            changeEx(isPrev)
                        }
                    }
                }
                return
            }
        }
        if (curPaperQuestion.ID.isNullOrEmpty()) {
            ToastUtil.showToastShort("试题ID为空")
        }
        changeEx(isPrev)
    }

    /**
     * No bounds check: callers guarantee a neighbouring question exists, and a mistake would throw
     * IndexOutOfBoundsException.
     */
    private fun prevEx() {
        curIndex--
        curPaperQuestion = mPaperArrList!![curIndex]
        fillData()
    }

    private fun nextEx() {
        curIndex++
        curPaperQuestion = mPaperArrList!![curIndex]
        fillData()
    }

    /**
     * The dialog is built once per paper, because changePaper clears it. Reopening it in answering
     * mode refreshes it so new answers show. Choosing an item jumps by setting curIndex one below
     * and calling nextEx.
     */
    private fun gotoAnswerSheet() {
        if (!mPaperArrList.isNullOrEmpty()) {
            if (mCardSheetDialog == null) {
                mCardSheetDialog = KaoShiCardSheetDialog(mThis, mParams)
                mCardSheetDialog?.setData(mPaperArrList!!, mPaperInfo)
                mCardSheetDialog?.setOnItemClickListener(object : KaoShiCardSheetDialog.OnItemClickListener {
                    override fun clickItem(position: Int) {
                        curIndex = position - 1
                        nextEx()
                    }
                })
            } else {
                if (doType == 0) {
                    mCardSheetDialog?.notifyDataChanged()
                }
            }
            mCardSheetDialog?.show()
        }
    }

    private fun handleSheetData() {
    }

    private fun gotoSubmitPaperPage() {
        // Group papers first fetch answer statistics for the confirm dialog. A single paper opens
        // the submit-page activity with the current questions.
        if (isGroup) {
            kaoShiViewModel.getAnswerStatistic(mGroupCardID!!)
        } else {
            KaoShiCardSheetActivity.start(mThis, mParams, mPaperArrList, mPaperInfo)
        }
    }

    internal fun uploadPic(index: Int) {
        // Walks imageDatas from index countSuccess, one image per step. An image whose compressed
        // path already maps to a URL, or one without a compressed path but with a URL, counts as
        // done and the walk recurses. An image that has neither stops the round. Otherwise the
        // compressed file is sent with the current signature, and the callback carries on. With
        // [url1, url2, new1, tile] and countSuccess 2, new1 is uploaded first.
        if (index < imageDatas.size) {
            val item = imageDatas[index]
            var attachUrl = pathUrlMap[item.compressPath]
            val noupload = attachUrl?.isNotEmpty() == true
            if (noupload || item.compressPath.isNullOrEmpty()) { //不用上传了
                if (!noupload && item.fileUrl.isNullOrEmpty()) {
                    uploading = false
                    return
                }
                LogUtil.writeDebug("不用上传了")
                if (noupload) item.fileUrl = attachUrl
                countSuccess++
                item.uploadIng = 0
                if (countSuccess < imgCount) {
                    uploadPic(countSuccess)
                } else {
                    uploading = false
                }
            } else {
                // Reaching the add tile ends the round without counting it.
                if (item.localPath == "empty_add") {
                    uploading = false
                    return
                }
                item.uploadIng = 1
                val token = productsViewModel.aliossSignLiveData.value
                FileUploadManager.uploadFile(token!!, item.compressPath!!, KaoShiExerciseMainUploadCallback(item, this))
            }
        } else {
            uploading = false
        }
    }

    //压缩全部图片
    private fun compressAllPic(beans: List<ImageBean>) {
        // Runs on a worker thread. Each local image without a URL gets a thumbnail file,
        // compressed only if it does not already exist, and its compressPath is set. The list is a
        // copy, but it holds the same ImageBean objects as imageDatas, so the paths land on the
        // shown entries. The upload then starts on the UI thread.
        for (item in beans) {
            //压缩图片
            if (item.localPath != "empty_add" && (item.fileUrl?.isEmpty() != false)) {
                val localPath = item.localPath
                val compressFile = File(AppFileUtil.getThumbnailPath(File(localPath)))
                if (!compressFile.exists()) {
                    BitmapUtils.compressPicToFile(File(localPath), compressFile, HlsApp.getInstance().getScreenWidth(), HlsApp.getInstance().getScreenHeight(), 2 * 1024 * 1024)
                }
                item.compressPath = compressFile.absolutePath
            }
        }
        runOnUiThread { tryUploadPic() }
    }

    private fun tryUploadPic() {
        // A missing signature is requested first, and its observer then starts the upload. An
        // expire of 0 counts as never expiring; otherwise expire is compared in seconds against
        // server time divided by 1000.
        uploading = true
        val token = productsViewModel.aliossSignLiveData.value
        if (token == null) {
            productsViewModel.getAliossSignature("exam")
        } else {
            val now = AppUtil.getServerTime() / 1000
            if (token.expire == 0L || now < token.expire) {
                uploadPic(countSuccess)
            } else {
                productsViewModel.getAliossSignature("exam")
            }
        }
    }

    private fun updateAudioView() {
        // Only the playing state shows the pause icon; every other state shows play.
        when (audioStatus) {
            1 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_pause)
            }
            0, 2, 3 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_play)
            }
            4 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_play)
            }
        }
    }

    private fun playAudio() {
        // The player and its listeners are created once per track, because stopAudio releases and
        // nulls the player. Preparation is asynchronous: playback, seek bar range and the ticking
        // timer start in the prepared callback. A failing setDataSource or prepareAsync resets to
        // idle and shows a toast.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setOnPreparedListener {
                audioDuration = mediaPlayer!!.duration
                seek_bar_audio.max = audioDuration
                mediaPlayer?.start()
                handleAudioTime(0)
                // The span is far longer than any track, so the timer ticks every second until
                // completion, error or stopAudio cancels it.
                startAudioTimer(86400000L)
            }
            mediaPlayer!!.setOnCompletionListener {
                // Completion and error both reset the view and then call stopAudio, which releases
                // the player and leaves audioStatus at 0.
                audioStatus = 2
                cancelAudioTimer()
                updateAudioView()
                stopAudio()
                handleAudioTime(0)
            }
            mediaPlayer!!.setOnErrorListener { _, _, _ ->
                audioStatus = 3
                cancelAudioTimer()
                updateAudioView()
                stopAudio()
                handleAudioTime(0)
                true
            }
            seekbarDrag = false
            mediaPlayer!!.setOnSeekCompleteListener {
                seekbarDrag = false
            }
        }
        audioStatus = 1
        updateAudioView()
        try {
            mediaPlayer?.setDataSource(curPaperQuestion.topic?.audio)
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            stopAudio()
            updateAudioView()
            ToastUtil.showToastShort("音频播放失败")
        }
    }

    private fun stopAudio() {
        // Does nothing when idle. Otherwise stops and releases the player, sets idle and cancels
        // the progress timer. A stop call that throws in an unprepared state is ignored.
        if (audioStatus != 0) {
            try {
                mediaPlayer?.stop()
            } catch (e: Exception) {
            }
            mediaPlayer?.release()

            mediaPlayer = null
            audioStatus = 0
            cancelAudioTimer()
        }
    }

    private fun startAudioTimer(millisInFuture: Long) {
        audioTimer?.cancel()
        audioTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                handleAudioTime(mediaPlayer?.currentPosition ?: 0)
            }

            override fun onFinish() {
            }
        }
        audioTimer!!.start()
    }

    /**
     * Formats position and total as mm:ss, e.g. curPos 125000 with a 200000 ms track gives
     * "02:05/03:20". The seek bar moves only when not being dragged.
     */
    internal fun handleAudioTime(curPos: Int) {
        if (timeDF == null) {
            timeDF = DecimalFormat("00")
        }
        if (!seekbarDrag) {
            seek_bar_audio.progress = curPos
        }
        val minute = (curPos / 1000) / 60
        val second = (curPos / 1000 - minute * 60).toInt()
        val allMinute = (audioDuration / 1000) / 60
        val allSecond = audioDuration / 1000 - allMinute * 60
        sb.setLength(0)
        sb.append(timeDF!!.format(minute.toLong())).append(":").append(timeDF!!.format(second.toLong())).append("/")
                .append(timeDF!!.format(allMinute.toLong())).append(":").append(timeDF!!.format(allSecond))
        tv_audio_time.text = sb.toString()
    }

    private fun cancelAudioTimer() {
        audioTimer?.cancel()
        audioTimer = null
    }

    /**
     * Any previous countdown is cancelled first. Each tick redraws the clock, and reaching zero
     * marks the timer as ended and submits the paper.
     */
    private fun startExamTimer(millisInFuture: Long) {
        examTimer?.cancel()
        examTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                handleExamTime(millisUntilFinished)
            }

            override fun onFinish() {
                doPaperTimerEnd = true
                submitExam()
            }
        }
        examTimer!!.start()
    }

    private fun cancelExamTimer() {
        examTimer?.cancel()
        examTimer = null
    }

    /**
     * Splits the remaining time into hours within a day, minutes and seconds, each padded to two
     * digits. For example, 3,725,000 ms gives 01, 02 and 05.
     */
    internal fun handleExamTime(millisUntilFinished: Long) {
        if (timeDF == null) {
            timeDF = DecimalFormat("00")
        }
        val hour = timeDF!!.format(millisUntilFinished % 86400000L / 3600000L)
        val minute = timeDF!!.format(millisUntilFinished % 3600000L / 60000L)
        val second = timeDF!!.format(millisUntilFinished % 60000L / 1000)
        tv_exam_timer.text = "后考试结束"
        tv_timer_hour.text = hour
        tv_timer_minutes.text = minute
        tv_timer_seconds.text = second
        ll_exam_timer.visibility = View.VISIBLE
        ll_exam_timer_container.visibility = View.VISIBLE
    }

    /**
     * Shows progress and submits the whole paper by the group card id. The finishPaperLiveData
     * observer or the forever error observer dismisses the progress dialog.
     */
    internal fun submitExam() {
        if (NetworkUtil.isNetworkAvailable()) {
            showProgressDialog()
            kaoShiViewModel.submitKaoShiPaper(mGroupCardID!!)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    private fun addWaterMark() {
        // Skipped when the paper watermark is disabled. Logged-in users see the app name and their
        // masked mobile number; logged-out users see only the app name.
        if (getDisablePaperWaterMark() == true) {
            return
        }
        var mobile: String? = null
        if (getLoginState()) {
            mobile = NetDataManager.getUserInfoBean()!!.mobile
            // Numbers longer than 8 keep the first three digits and everything from index 7, e.g.
            // 12345678901 becomes 123****8901.
            if (!mobile.isNullOrEmpty() && mobile!!.length > 8) {
                val head = mobile.substring(0, 3)
                val foot = mobile.substring(7)
                mobile = "$head****$foot"
            }
        }
        if (StringUtil.isEmpty(mobile)) {
            mobile = HlsApp.getInstance().getAppName()
        }
        val list = arrayListOf<String>().apply {
            add(" " + HlsApp.getInstance().getAppName() + " ")
            if (getLoginState()) {
                add(mobile!!)
            }
        }
        fl_water_mark.background = WaterMarkBg(mThis, list, -30, 13)
    }

    @Deprecated("syntax")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rebuilds the image list with uploaded attachments first, so countSuccess can start at
        // their count, followed by the returned picks. Picks whose path is not absolute are
        // resolved through their content URI. Files in a format outside the white list are
        // rejected with a message. A missing file sends the user to app settings.
        if (RESULT_OK == resultCode && requestCode == 5) {
            val localMediaList = PictureSelector.obtainSelectorList(data)
            if (!localMediaList.isNullOrEmpty()) {
                imageDatas.clear()
                countSuccess = if (attachs.isNullOrEmpty()) {
                    0
                } else {
                    attachs!!.size
                }
                attachs?.forEach {
                    val bean = ImageBean()
                    bean.fileUrl = it
                    imageDatas.add(bean)
                }
                for (item in localMediaList) {
                    val bean = ImageBean()
                    var realPath = if (item.realPath != null && item.realPath.length > 0) {
                        item.realPath
                    } else {
                        item.path
                    }
                    if (!realPath.startsWith("/")) {
                        realPath = FileUriUtils(mThis).getFilePathByUri(Uri.parse(realPath))
                    }

                    val file = File(realPath)
                    if (file.exists()) {
                        val fileFormat = file.extension
                        if (AppUtil.isWhiteListImgFormat(fileFormat)) {
                            bean.localPath = realPath
                            bean.localMedia = item
                            imageDatas.add(bean)
                        } else {
                            AppUtil.showImgsNotWhiteList(file.name)
                        }
                    } else {
                        ToastUtil.showToastShort("照片读取失败，请重新开启一下存储权限")
                        SystemUtil.goIntentSetting(this)
                    }
                }
                imgCount = imageDatas.size
                if (imageDatas.size < MAX_NUMBER) {
                    val bean = ImageBean()
                    bean.localPath = "empty_add"
                    imageDatas.add(bean)
                }
                imageAdapter.notifyDataSetChanged()
                changePicCount()
                // Compression runs off the main thread, then the upload starts on the main thread.
                uploading = true
                val beans = ArrayList(imageDatas)
                object : Thread() {
                    override fun run() {
                        super.run()
                        compressAllPic(beans)
                    }
                }.start()
                answerChange = true
                updateNextText()
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // While a page swipe is under way every touch is swallowed, so taps cannot act on a
        // question that is leaving.
        if (mScrollType != 0) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // Any edit marks the answer as changed; fillData clears the flag again after it fills the
        // field itself.
        answerChange = true
        updateNextText()
    }

    override fun onStop() {
        // When the whole app goes to the background, a subjective answer in progress is sent
        // automatically.
        super.onStop()
        LogUtil.writeDebug("去后台了吗?" + HlsApp.getInstance().isBackgroundApp())
        if (HlsApp.getInstance().isBackgroundApp()) {
            autoSubmitSubjective()
        }
    }

    fun autoSubmitSubjective() {
        // Applies only to a subjective question that is already shown. isAutoSubmit is set around
        // submitEx so it may send offline, uses GlobalScopeNetManager and does not change the
        // question; it is cleared right after.
        if (::curPaperQuestion.isInitialized && !curPaperQuestion.isObjective()) {
            isAutoSubmit = true
            LogUtil.writeDebug("离开的时候主观题自动提交")
            wantSubmitPaper = false
            submitEx(false)
            isAutoSubmit = false
        }
    }

    override fun onBackPressed() {
        // While answering a loaded paper, leaving needs confirmation. On confirm, a status event
        // is posted, the question and sub-paper positions are saved for resuming, any subjective
        // answer is sent, and the screen closes.
        if (doType == 0 && !mPaperArrList.isNullOrEmpty()) {
            IDialog.getInstance().showChooseDialog(mThis, null, "您尚未完成考试，确认退出吗？", true) {
                when (it) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        //主动替换试卷状态
                        EventBus.getDefault().post(EventEntity("kaoshi_paper_status", null))
                        SharePreferencesUtil.saveInteger("answerCard$mCardID", curIndex)
                        if (isGroup) {
                            SharePreferencesUtil.saveInteger("groupCard$mGroupCardID", mPaperIndex)
                        }
                        autoSubmitSubjective()
                        finish()
                    }
                }
            }
        } else {
            finish()
        }
    }

    override fun onResume() {
        // Restarts the answering-time mark when the user returns to a loaded paper.
        super.onResume()
        if (doType == 0) {
            if (!mPaperArrList.isNullOrEmpty()) {
                startRecordTime = AppUtil.getServerTime()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (doType == 0) {
            recordTime()
        }
    }

    private fun recordFlow() {
    }

    fun recordTime() {
        // Clears the answering-time mark, so the next fillData or onResume starts a new stretch.
        if (startRecordTime > 0) {
            startRecordTime = 0
        }
    }

    override fun onDestroy() {
        // Releases audio and both timers, clears the exercise record and detaches the pager
        // listener, so no callback reaches the destroyed views.
        recordFlow()
        super.onDestroy()
        stopAudio()
        cancelAudioTimer()
        cancelExamTimer()
        ExerciseUtil.clearExerciseRecord()
        paper_move_pager.setMoveGestureListener(null)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // On pad layouts the answer sheet dialog recalculates its columns after rotation.
        if (AppUtil.isFitPadUI()) {
            mCardSheetDialog?.updateSpanCount()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "answer_sheet_position" -> {
                val position = event.value as Int
                if (position != curIndex) {
                    if (!mPaperArrList.isNullOrEmpty()) {
                        curIndex = position - 1
                        nextEx()
                    }
                }
            }
            "kaoshi_sheet_finish_paper" -> {
                recordTime()
                finish()
            }
        }
    }

    companion object {
        /**
         * lastTime is shared by every launch. Calls within 800 ms of the previous one are dropped,
         * and abs also covers a clock that moved backwards. An offline device gets a toast instead
         * of the screen.
         */
        private var lastTime: Long = 0
        fun start(context: Context, params: KaoShiMainBean) {
            val datTime = System.currentTimeMillis()
            if (abs(datTime - lastTime) < 800) {
                LogUtil.writeDebug("太快误操作了")
                return
            }
            lastTime = datTime
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                return
            }
            val intent = Intent(context, KaoShiExerciseMainActivity::class.java)
            intent.putExtra("arg", params)
            context.startActivity(intent)
        }
    }
}
