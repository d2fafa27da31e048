/*
 * Drives a question-by-question paper screen: it loads a paper's questions through PaperViewModel,
 * shows one question at a time in WebViews, and collects objective option picks or subjective text
 * plus image answers. The flow runs from initData to refreshData, then through the LiveData
 * observers in netDataObserver to showExerciseView, and from there nextEx or prevEx to fillData
 * and updateAnswer. Paging runs through submitEx, which may upload images and post an answer
 * before changeEx moves on. Shared mutable state (curIndex, curPaperQuestion, imageDatas with
 * countSuccess and imgCount, and answerChange) ties these steps together. The whole sequence runs
 * on the main thread, except image compression.
 */
package com.dallalor.zenratia.ui.paper.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.easefun.polyvsdk.util.PolyvScreenUtils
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
import com.dallalor.core.view.SwitchButton
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.disablePaperWaterMark
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.net.uploader.FileUploadManager
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.ImageAdapter
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.exercise.main.AppJsCallback
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.notes.ExerciseNotesActivity
import com.dallalor.zenratia.ui.paper.AnswerOptionBean
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.paper.sheet.AnswerSheetExamActivity
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.PaperDataSPUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.TextImgUrlUtils
import com.dallalor.zenratia.viewmodel.PaperViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import com.dallalor.zenratia.widget.SegmentView
import com.dallalor.zenratia.widget.SingleViewPager
import com.dallalor.zenratia.widget.WaterMarkBg
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.language.LanguageConfig
import kotlinx.android.synthetic.main.activity_paper_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.text.DecimalFormat
import kotlin.math.abs

class PaperMainActivity : SelectImageBaseActivity(), TextWatcher {

    override fun getLayoutResId(): Int = R.layout.activity_paper_main

    /**
     * Main-thread handler that only reacts to UPDATE_IMAGE_STATUS, to redraw upload progress in
     * the image grid.
     */
    lateinit var mHandler: Handler
    lateinit var curPaperQuestion: ExerciseItemBean
    lateinit var jsCallbackQuestion: AppJsCallback
    /**
     * Starts at -1 so that the first nextEx call moves it to 0. Showing a question always
     * increments or decrements this before indexing mPaperArrList.
     */
    var curIndex = -1
    var mPaperArrList: ArrayList<ExerciseItemBean>? = null
    var mPaperInfo: PaperQuestionInfo? = null
    lateinit var mParams: PaperMainBean
    lateinit var optionAdapter: PaperAnswerOptionAdapter
    /**
     * These four pixel values are filled in onCreate from dimension resources and the screen
     * height. They are not read again anywhere in this class.
     */
    var flingXDistance = 0
    var startRecordTime: Long = 0
    private var doPaperStartTime: Long = 0
    private lateinit var loadPageHolder: LoadPageHolder
    var moveYDeltaMax = 0
    var minTouchY = 0
    var maxTouchY = 0
    /**
     * 1 means trial mode. Trial mode hides the answer sheet and modes, blocks collecting and
     * notes, and never submits answers.
     */
    var isExperience = 0
    lateinit var myNoteAdapter: ExerciseNoteAdapter
    lateinit var otherNoteAdapter: ExerciseNoteAdapter
    /**
     * Each ViewModel is created lazily on first access and is scoped to this activity through
     * ViewModelProvider, so it lives across the observers registered in netDataObserver.
     */
    private val paperViewModel by lazy {
        ViewModelProvider(this).get(
            PaperViewModel::class.java
        )
    }
    private val productsViewModel by lazy {
        ViewModelProvider(this).get(
            ProductsViewModel::class.java
        )
    }

    private val userViewModel by lazy {
        ViewModelProvider(this).get(
            UserViewModel::class.java
        )
    }

    /**
     * The tab currently shown when doType is 0: 0 is practice (answer hidden until revealed) and 1
     * is recitation (answer shown once an option is chosen). handleAnswerContainer reads it.
     */
    var mTabIndex = 0
    /**
     * doType 0 is doing the paper, 1 is reviewing answers with analysis, and 2 is the favourites
     * view. It decides which requests refreshData makes and which answer widgets are visible.
     */
    var doType = 0
    var showNote = false
    /**
     * Scratch builder shared by fillData, updateAnswer and handleAudioTime. Each use clears it
     * with setLength(0) first, so it must not be held across those calls.
     */
    var sb = StringBuilder()
    /**
     * Per-question note caches keyed by exercise ID. myNotesMap holds the user's own notes and
     * otherNotesMap holds the first page of featured notes, so revisiting a question avoids
     * refetching.
     */
    val myNotesMap =
        HashMap<String, ArrayList<ExerciseNoteBean>>()
    val otherNotesMap =
        HashMap<String, ArrayList<ExerciseNoteBean>>()
    lateinit var imageDatas: ArrayList<ImageBean>
    /**
     * Upper bound on answer images. It caps the picker and decides whether the "empty_add"
     * placeholder tile is appended.
     */
    val MAX_NUMBER = 6
    /**
     * Maps a compressed file path to its uploaded URL. When uploadPic finds an entry, it reuses
     * the URL instead of uploading again.
     */
    val pathUrlMap = HashMap<String, String>()
    var uploading: Boolean = false
    lateinit var imageAdapter: ImageAdapter
    /**
     * imgCount is the number of real images in imageDatas, and countSuccess is how many of them
     * already have a fileUrl. Upload is finished when countSuccess reaches imgCount, and
     * countSuccess also serves as the index of the next image to upload.
     */
    var imgCount: Int = 0
    var attachs: java.util.ArrayList<String>? = null
    lateinit var sbCount: StringBuilder
    var answerList: ArrayList<PaperAnswerBean>? = null
    var countSuccess: Int = 0
    /**
     * User preferences persisted in SharePreferencesUtil: automatic advance after a single-choice
     * pick, swipe paging, and the WebView default font size (15 or 19).
     */
    var autoNextEx: Boolean = true
    var gestureSwitchEx: Boolean = true
    var fontSize: Int = 15
    var mediaPlayer: MediaPlayer? = null
    private var lastAudioUrl: String? = null
    var seekbarDrag: Boolean = false
    var audioDuration: Int = 0
    /**
     * Playback state code, kept in step with mediaPlayer by playAudio, stopAudio and the player
     * listeners. updateAudioView maps it to the play or pause icon.
     */
    var audioStatus: Int = 0
    var timeDF: DecimalFormat? = null
    /**
     * Remember the last rendered shared-material HTML and stem, so fillData only reloads a WebView
     * when the content actually changes between questions.
     */
    private var lastSubject: String? = null
    private var lastStem: String? = null
    var isFling: Boolean = false
    private var currentPage: Int = 0
    private var audioTimer: CountDownTimer? = null
    private var topInAnim: Animation? = null
    var paperMode: Int = 0
    /**
     * Set when the user changes an option, the text or the images of the current question.
     * submitEx only posts an answer when it is true, and fillData resets it for each new question.
     */
    var answerChange: Boolean = false
    private var lastQuestionType = -1

    /**
     * A restored instance is finished immediately rather than rebuilt, because initData relies on
     * the launch Intent and fresh view state. The remaining lines cache pixel sizes from
     * resources.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            finish()
            return
        }
        flingXDistance = resources.getDimensionPixelSize(R.dimen.d_85dp)
        moveYDeltaMax = resources.getDimensionPixelSize(R.dimen.d_50dp)
        minTouchY = resources.getDimensionPixelSize(R.dimen.titlebar_height_status)
        maxTouchY = HlsApp.getInstance().screenHeight -
                resources.getDimensionPixelSize(R.dimen.bottom_tab_height)
    }

    /**
     * Builds the screen from the launch parameters, in this order: handler, mode-dependent
     * visibility, note adapters, image grid, watermark, saved preferences, then the first data
     * request. The first request may wait for the first-run mode dialog.
     */
    override fun initData() {
        super.initData()

        jsCallbackQuestion = AppJsCallback(mThis, web_view_question)
        ExerciseUtil.setExerciseWebImgClick(web_view_question, jsCallbackQuestion)

        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    // Each message redraws the grid, then counts beans still flagged uploadIng ==
                    // 1 to decide whether to poll again one second later.
                    UPDATE_IMAGE_STATUS -> {
                        imageAdapter.notifyDataSetChanged()
                        var uploadingCount = 0
                        for (b in imageDatas) {
                            if (b.uploadIng == 1) {
                                uploadingCount++
                            }
                        }
                        // keep refreshing while any image is still uploading
                        if (uploadingCount > 0) {
                            mHandler.sendEmptyMessageDelayed(UPDATE_IMAGE_STATUS, 1000)
                        }
                    }
                }
            }
        }


        // Launch parameters are required. A missing "arg" extra throws here, because of the
        // non-null assertion.
        mParams = intent.getParcelableExtra("arg")!!
        doType = mParams.doType
        isExperience = mParams.isExperience
        // doType 0 uses the practice and recitation segment control and the analyzeMode flag, with
        // notes only outside trial mode. doType 1 titles the screen for analysis review, and
        // doType 2 for favourites with notes always on. The answer image grid and "my answer" rows
        // are hidden when doType is 0 or 2.
        if (doType == 0) {
            tv_act_title.visibility = View.GONE
            segment_view.visibility = View.VISIBLE
            if (isExperience == 0) {
                showNote = true
            }
            rv_grid_answer.visibility = View.GONE
            tv_my_answer_title.visibility = View.GONE
            tv_my_answer.visibility = View.GONE
            if (doType == 0) {
                segment_view.setSegmentText("练习模式", 0)
                segment_view.setSegmentText("背题模式", 1)
                ll_paper_set_mode.visibility = View.VISIBLE
                if (mParams.analyzeMode == 1) {
                    segment_view.setSelect(1)
                    mTabIndex = 1
                } else {
                    segment_view.setSelect(0)
                    mTabIndex = 0
                }
            }
        } else {
            segment_view.visibility = View.GONE
            tv_act_title.visibility = View.VISIBLE
            if (doType == 1) {
                tv_act_title.text = "查看解析"
                if (isExperience == 0) {
                    showNote = true
                }
            } else if (doType == 2) {
                tv_act_title.text = "试题收藏"
                showNote = true
                rv_grid_answer.visibility = View.GONE
                tv_my_answer_title.visibility = View.GONE
                tv_my_answer.visibility = View.GONE
            }
        }
        tv_collect.visibility = View.VISIBLE
        // Trial mode overrides the title and hides the mode controls and the answer-sheet entry,
        // whatever doType chose above.
        if (isExperience == 1) {
            segment_view.visibility = View.GONE
            ll_paper_set_mode.visibility = View.GONE
            tv_act_title.visibility = View.VISIBLE
            tv_act_title.text = "试做模式"
            tv_datika.visibility = View.INVISIBLE
        }

        // A non-empty prodWorkID switches to homework presentation, which hides modes, collecting
        // and notes. It runs after the doType and trial branches, so its settings win.
        if (!mParams.prodWorkID.isNullOrEmpty()) {
            segment_view.visibility = View.GONE
            ll_paper_set_mode.visibility = View.GONE
            tv_act_title.visibility = View.VISIBLE
            tv_act_title.text = "练习作业"
            showNote = false
            tv_collect.visibility = View.GONE
            tv_note.visibility = View.GONE
            bottom_space_view_right.visibility = View.VISIBLE
        }

        if (showNote) {
            ll_note_container.visibility = View.VISIBLE
        } else {
            ll_note_container.visibility = View.GONE
            tv_note.visibility = View.GONE
        }

        // Load-state overlay placed over rl_container. LOADING, SUCCESS and EMPTY are switched by
        // refreshData and the observers.
        loadPageHolder =
            LoadPageHolder(rl_container, arrayOf<View>())
        loadPageHolder.setBackgroundClickEnable(false, true)
        myNoteAdapter = ExerciseNoteAdapter()
        otherNoteAdapter = ExerciseNoteAdapter()

        // Note lists are only wired up when notes are shown. Tapping the like icon on either list
        // goes through noteItemChildClick with the tapped note.
        if (showNote) {
            rv_other_note.adapter = otherNoteAdapter
            rv_my_note.adapter = myNoteAdapter
            myNoteAdapter.setOnItemChildClickListener { adapter, view, position ->
                noteItemChildClick(myNoteAdapter.getItem(position))
            }
            myNoteAdapter.addChildClickViewIds(R.id.iv_like)
            otherNoteAdapter.setOnItemChildClickListener { adapter, view, position ->
                noteItemChildClick(otherNoteAdapter.getItem(position))
            }
            otherNoteAdapter.addChildClickViewIds(R.id.iv_like)
        }

        initImage()
        addWaterMark()

        // Restores the saved switches. Any stored font size other than 15 marks the large option
        // as selected.
        autoNextEx = SharePreferencesUtil.getBoolean("paper_auto_switch", true)
        gestureSwitchEx = SharePreferencesUtil.getBoolean("paper_gesture_switch", true)
        fontSize =
            SharePreferencesUtil.getInteger("paper_font_size", 15)
        paper_move_pager.enableMove = gestureSwitchEx
        switch_button_auto.isOpened = autoNextEx
        switch_button_gesture.isOpened = gestureSwitchEx
        tv_font_size_middle.isSelected = fontSize == 15
        tv_font_size_large.isSelected = fontSize != 15
        // When doing a paper outside trial mode, the saved paper_mode replaces the analyzeMode
        // choice made earlier.
        if (doType == 0 && isExperience == 0) {
            paperMode = SharePreferencesUtil.getInteger("paper_mode", 0)
            mTabIndex = paperMode
            if (paperMode == 1) {
                segment_view.setSelect(1)
            }
            tv_mode_practice.isSelected = paperMode == 0
            tv_mode_parse.isSelected = paperMode != 0
            // On first use no paper_mode is stored yet, so loading is shown and the paper is only
            // requested after the user picks a mode in the dialog. switchMode then stores the
            // choice, so the dialog does not return.
            if (!SharePreferencesUtil.contains("paper_mode")) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
                IDialog.getInstance()
                    .showChooseLargeDialog(
                        mThis, "请选择",
                        "练习模试做题后不会自动显示答案解析，背题模式在做题之后会自动显示答案解析，请选择默认的模式，随时也可更换",
                        true, "练习模式", "背题模式",
                        object : IDialog.ChoiceListener {
                            override fun onChoiceResult(item: Int) {
                                // -1 is the "背题模式" choice
                                if (-1 == item) {
                                    switchMode(1)
                                    refreshData()
                                } else {
                                    switchMode(0)
                                    refreshData()
                                }
                            }
                        })
            } else {
                refreshData()
            }

        } else {
            refreshData()
        }
        setLayoutParams()
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setEnableLoadMore(false)
    }

    /**
     * Always persists the chosen mode. The UI and tab only change when it differs from the current
     * mode. Before questions are loaded, only mTabIndex is set, because selectTab returns early
     * without a current question.
     */
    private fun switchMode(paperMode: Int) {
        SharePreferencesUtil.saveInteger("paper_mode", paperMode)
        if (this.paperMode != paperMode) {
            this.paperMode = paperMode
            tv_mode_practice.isSelected = paperMode == 0
            tv_mode_parse.isSelected = paperMode == 1
            segment_view.setSelect(paperMode)
            if (null != mPaperArrList && !mPaperArrList!!.isEmpty()) {
                selectTab(paperMode)
            } else {
                mTabIndex = paperMode
            }
        }
    }

    /**
     * Creates the answer image grid over imageDatas. Editing callbacks are enabled only when
     * doType is 0, and the grid goes into rv_grid there or into the read-only rv_grid_answer
     * otherwise.
     */
    private fun initImage() {
        sbCount = StringBuilder()
        imageDatas = ArrayList()
        imageAdapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun clickPic(item: ImageBean) {
                // Taps are ignored while isFling is set.
                if (isFling) {
                    return
                }
                // The "empty_add" bean is the add-picture tile. Tapping it asks for storage and
                // camera permission, which then leads to selectPic.
                if (item.localPath == "empty_add") {
                    showDialogRequestImagePermissions("需要获取你的存储和相机权限，用以拍摄或选择相册图作为答题内容")
                } else {
                    showLargeImage(item)
                }
            }

            // Removing an image keeps the counters consistent: imgCount always drops, and
            // countSuccess drops only if the image had a URL. If the list no longer ends with the
            // add tile, one is appended. For example, deleting one of 6 uploaded images gives
            // imgCount 5 and countSuccess 5, plus a new add tile.
            override fun delPic(item: ImageBean) {
                imageDatas.remove(item)
                changePicCount()
                if (!attachs.isNullOrEmpty() && !item.fileUrl.isNullOrEmpty()) {
                    attachs?.remove(item.fileUrl)
                }
                var addExist = false
                if (!imageDatas.isEmpty()) {
                    addExist = imageDatas.last()!!.localPath == "empty_add"
                }
                imgCount--
                if (!item.fileUrl.isNullOrEmpty()) {
                    countSuccess--
                }
                if (!addExist) {
                    val pbean = ImageBean()
                    pbean.localPath = "empty_add"
                    imageDatas.add(pbean)
                }
                imageAdapter.notifyDataSetChanged()
                answerChange = true
            }
        }, doType == 0)
        imageAdapter.data = imageDatas
        // Pad layouts show 6 thumbnails per row and phones show 3.
        val spanCount = if (AppUtil.isFitPadUI()) {
            6
        } else {
            3
        }
        if (doType == 0) {
            rv_grid.adapter = imageAdapter
            rv_grid.layoutManager = GridLayoutManager(mThis, spanCount)
        } else {
            rv_grid_answer.adapter = imageAdapter
            rv_grid_answer.layoutManager = GridLayoutManager(mThis, spanCount)

        }
    }

    /**
     * Routes clicks to onClick, listens to answer text edits, and sets the listeners for the
     * segment control, audio seek bar, switches and load-more. It then registers the LiveData
     * observers.
     */
    override fun bindEvent() {
        super.bindEvent()
        tv_back.setOnClickListener(this)
        tv_datika.setOnClickListener(this)
        tv_collect.setOnClickListener(this)
        tv_note.setOnClickListener(this)
        tv_pre.setOnClickListener(this)
        tv_next.setOnClickListener(this)
        tv_share.setOnClickListener(this)
        tv_feedback_err.setOnClickListener(this)
        ll_content_container.setOnClickListener(this)
        iv_audio.setOnClickListener(this)
        et_answer.addTextChangedListener(this)
        iv_setting.setOnClickListener(this)
        segment_view.setOnSegmentViewClickListener(object : SegmentView.OnSegmentViewClickListener {
            override fun onSegmentViewClick(page: View?, position: Int) {
                if (ll_setting_mask.visibility == View.VISIBLE) {
                    hideSettingPopWnd()
                }
                selectTab(position)
            }
        })
        // While the thumb is dragged, seekbarDrag stops handleAudioTime from moving the progress.
        // The player only seeks on release.
        seek_bar_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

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
                mediaPlayer?.seekTo(seekBar.progress)
            }

        })
        switch_button_auto.setOnStateChangedListener(object : SwitchButton.OnStateChangedListener {
            override fun toggleToOff(button: View) {
                autoNextEx = false
                SharePreferencesUtil.saveBoolean("paper_auto_switch", autoNextEx)
            }

            override fun toggleToOn(button: View) {
                autoNextEx = true
                SharePreferencesUtil.saveBoolean("paper_auto_switch", autoNextEx)
            }
        })
        // Turning swipe paging off or on updates both the drag and the gesture flags of
        // paper_move_pager and persists the choice.
        switch_button_gesture.setOnStateChangedListener(object : SwitchButton.OnStateChangedListener {
            override fun toggleToOff(button: View) {
                gestureSwitchEx = false
                SharePreferencesUtil.saveBoolean("paper_gesture_switch", gestureSwitchEx)
                paper_move_pager.enableMove = gestureSwitchEx
                paper_move_pager.enableGesture = gestureSwitchEx
            }

            override fun toggleToOn(button: View) {
                gestureSwitchEx = true
                paper_move_pager.enableMove = gestureSwitchEx
                paper_move_pager.enableGesture = gestureSwitchEx
                SharePreferencesUtil.saveBoolean("paper_gesture_switch", gestureSwitchEx)
            }
        })
        tv_font_size_large.setOnClickListener(this)
        tv_font_size_middle.setOnClickListener(this)
        tv_mode_practice.setOnClickListener(this)
        tv_mode_parse.setOnClickListener(this)
        ll_setting_mask.setOnClickListener(this)
        // Load-more asks for the next page of featured notes for the current question. currentPage
        // is advanced by the otherNotes observer, not here.
        refresh_layout.setOnLoadMoreListener {
            paperViewModel.getFeaturedExerciseNotes(
                curPaperQuestion.ID!!,
                currentPage + 1
            )
        }
        netDataObserver()
    }

    /**
     * All network results arrive here on the main thread. Error types decide what to unwind: a
     * load failure shows the error page and hides the sheet and settings, a notes failure stops
     * the load-more spinner, and an answers failure still shows the questions.
     */
    private fun netDataObserver() {
        paperViewModel.errorLiveData.observe(this, Observer {
            when (it.type) {
                "getPaperDetail", "getPaperQuestions" -> {
                    showEmptyOrError(loadPageHolder, it)
                    tv_datika.visibility = View.GONE
                    iv_setting.visibility = View.GONE
                }
                "getFeaturedExerciseNotes" -> {
                    refresh_layout.finishLoadMore()
                }
                "getMyAnswers" -> {
                    showExerciseView()
                }
            }
        })
        // Used for the question-ID request in analysis review. With questions present, answers are
        // fetched first when doType is 1, otherwise the questions are shown at once.
        paperViewModel.paperQuestionsLiveData.observe(this, Observer {
            mPaperArrList = it
            if (!mPaperArrList.isNullOrEmpty()) {
                if (doType == 1) {
                    paperViewModel.getMyAnswers(mParams.paperFlowID.toString())
                } else {
                    showExerciseView()
                }
            } else {
                showEmptyOrError(loadPageHolder)
            }
        })
        // Paper detail: every structure group's questions are flattened into one list in order,
        // and each question gets a 1-based index. For example, groups of 3 and 2 questions give
        // indexes 1 to 5.
        paperViewModel.paperQuestionInfoLiveData.observe(this, Observer {
            if (null != it && !it.structure.isNullOrEmpty()) {
                mPaperInfo = it
                mPaperArrList = ArrayList()
                for (pmb in it.structure) {
                    if (!pmb?.questions.isNullOrEmpty()) {
                        mPaperArrList!!.addAll(pmb.questions)
                    }
                }

            }
            if (!mPaperArrList.isNullOrEmpty()) {
                // For "paper" papers without their own score, the score from the launch parameters
                // is used.
                if (mPaperInfo?.paperTypeTextMold == "paper") {
                    if (mPaperInfo?.score.isNullOrEmpty()) {
                        mPaperInfo?.score = mParams.score
                    }
                }
                mPaperArrList?.forEachIndexed { index, b ->
                    b.index = index + 1
                }
                // Saved answers are needed when resuming a practice run or when reviewing, so the
                // questions are shown only after myAnswersLiveData delivers.
                if (doType == 0 && mParams.isContinue == 1 || doType == 1) {
                    paperViewModel.getMyAnswers(mParams.paperFlowID.toString())
                } else {
                    showExerciseView()
                }
            } else {
                mPaperInfo = null
                tv_datika.visibility = View.GONE
                iv_setting.visibility = View.GONE
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }
        })
        // Saved answers are merged into the questions before the first question is rendered, so
        // updateAnswer can pre-check options and fill text.
        paperViewModel.myAnswersLiveData.observe(this, Observer {
            answerList = it
            mergeQuestionAnswer()
            showExerciseView()
        })
        // A notes page is applied only if it belongs to the question still on screen. Page 1
        // replaces the cached list and resets currentPage to 1, and later pages advance
        // currentPage and append. No-more-data is set once the adapter holds at least the reported
        // total.
        paperViewModel.otherNotesLiveData.observe(this, Observer {
            refresh_layout.finishLoadMore()
            if (null != it && !it.data.isNullOrEmpty()) {
                val id = it.data[0].exerciseID
                if (id == curPaperQuestion.ID) {
                    LogUtil.writeDebug("笔记第" + it.currentPage + "页")
                    if (it.currentPage == 1) {
                        val tpList = ArrayList<ExerciseNoteBean>()
                        tpList.addAll(it.data)
                        otherNotesMap[id!!] = tpList
                        currentPage = 1
                    } else {
                        currentPage++
                    }
                    LogUtil.writeDebug("笔记总数:" + it.total)
                    fillNote(it.data, false, it.currentPage != 1)
                    refresh_layout.setNoMoreData(otherNoteAdapter.data.size >= it.total)

                }
                handleAnswerContainer()
            }
        })
        // The user's own notes are always cached by exercise ID, but only rendered when they
        // belong to the current question.
        paperViewModel.myNotesLiveData.observe(this, Observer {
            if (null != it && !it.isNullOrEmpty()) {
                val id = it[0].exerciseID
                myNotesMap[id!!] = it
                if (id == curPaperQuestion.ID) {
                    fillNote(it, isMe = true)
                }
            }
        })
        // The extra info (wrong-answer rate) is attached to whichever question it belongs to. The
        // view is redrawn from curPaperQuestion.
        paperViewModel.exerciseExtraInfoLiveData.observe(this, Observer {
            if (it != null) {
                val question = getQuestion(it.exerciseID)
                if (question != null) {
                    question.extraInfo = it
                    updateErrPercentView()
                }
            }
        })
        // A fresh upload signature resumes uploading at the first image without a URL, whose index
        // is countSuccess.
        productsViewModel.aliossSignLiveData.observe(this, Observer {
            uploadPic(countSuccess)
        })
        productsViewModel.errorLiveData.observe(this, Observer {
            if (it.type == "getAliossSignature") {
                uploading = false
            }
        })
        userViewModel.errorLiveData.observe(this, Observer {
        })
        // Collect results are matched to the question by ID. 1 marks it collected and 2 marks it
        // removed, and the button then reflects the current question.
        userViewModel.delCollectLiveData.observe(this, Observer {
            getQuestion(it)?.isCollection = 2
            updateCollectView()
        })
        userViewModel.collectLiveData.observe(this, Observer {
            getQuestion(it)?.isCollection = 1
            updateCollectView()
        })

        userViewModel.collectStatusLiveData.observe(this, Observer {
            if (null != it) {
                getQuestion(it.id)?.isCollection = it.collectStatus
                updateCollectView()
            }
        })
    }

    /**
     * Reveals the loaded paper, sets up swipe paging and shows the first question through nextEx.
     */
    private fun showExerciseView() {
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        tv_question_total.text = "${mPaperArrList?.size}"
        if (isExperience == 0) {
            tv_datika.visibility = View.VISIBLE
            iv_setting.visibility = View.VISIBLE
        }
        // Resuming a practice run restores the index saved by onBackPressed. A stored 4 sets
        // curIndex to 3, and nextEx then shows index 4. Values outside the list give -1, which
        // starts at the first question.
        if (doType == 0 && mParams.isContinue == 1) {
            val pos = PaperDataSPUtil.getInteger("paperFlowID" + mParams.paperFlowID)
            curIndex = if (pos in 0 until mPaperArrList!!.size) {
                pos - 1
            } else {
                -1
            }
        }
        if (mPaperArrList != null) {
            if (mPaperArrList!!.size > 1) {
                paper_move_pager.enableMove = true
                paper_move_pager.enableGesture = true
                // A swipe is treated like the previous or next button: -1 submits and goes back,
                // and 1 submits and goes forward.
                paper_move_pager.setMoveGestureListener(object : SingleViewPager.MoveGestureListener {
                    override fun onScrollChange(moveType: Int) {
                    }

                    override fun changePage(moveType: Int) {
                        when (moveType) {
                            -1 -> {
                                submitEx(true)
                            }
                            1 -> {
                                submitEx(false)
                            }
                        }
                    }
                })
            } else {
                paper_move_pager.enableMove = false
                paper_move_pager.enableGesture = false
            }
        }
        nextEx()
    }

    /**
     * Attaches each saved answer to the question with the same exerciseID. Answers whose ID
     * matches no question are dropped.
     */
    private fun mergeQuestionAnswer() {
        if (!mPaperArrList.isNullOrEmpty() && !answerList.isNullOrEmpty()) {
            for (answer in answerList!!) {
                getQuestion(answer.exerciseID)?.answer = answer
            }
        }
    }

    /**
     * Linear search returning the first question with the given ID, or null when nothing matches
     * or the list is not loaded.
     */
    private fun getQuestion(questionId: String): ExerciseItemBean? {
        if (null != mPaperArrList) {
            for (pm in mPaperArrList!!) {
                if (pm.ID == questionId) {
                    return pm
                }
            }
        }
        return null
    }

    /**
     * Counts real images only, leaving out the add tile, and shows for example "3/6 张".
     */
    private fun changePicCount() {
        sbCount.setLength(0)
        var cnt = 0
        for (imgBean in imageDatas) {
            if (imgBean.localPath != "empty_add") {
                cnt++
            }
        }
        sbCount.append(cnt).append("/").append(MAX_NUMBER).append(" 张")
        tv_pic_count.text = sbCount.toString()
    }

    /**
     * Shows one image full screen, preferring the uploaded URL and falling back to the local path.
     */
    private fun showLargeImage(item: ImageBean) {
        KeyBoardUtil.hideKeyBoard(mThis)
        val uris = ArrayList<String>()

        if (!item.fileUrl.isNullOrEmpty()) {
            uris.add(item.fileUrl!!)
        } else if (!item.localPath.isNullOrEmpty()) {
            uris.add(item.localPath!!)
        }

        if (!uris.isNullOrEmpty()) {
            ImagePagerActivity.showActivity(mThis, uris, 0, true)
        } else {
            ToastUtil.showToastShort("没有图片数据")
        }
    }

    /**
     * Re-selects the images picked earlier in this session (those with a LocalMedia). The limit
     * leaves room for images already attached from a saved answer: with 2 attachments, up to 4
     * more can be picked. The result comes back as request code 5.
     */
    override fun selectPic() {
        val selectList: ArrayList<LocalMedia> = ArrayList()
        for (imgBean in imageDatas) {
            if (null == imgBean.localMedia) {
                continue
            }
            selectList.add(imgBean.localMedia!!)
        }
        val startCount = if (attachs.isNullOrEmpty()) {
            0
        } else {
            attachs!!.size
        }
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setLanguage(LanguageConfig.CHINESE)
            .isPreviewImage(false)
            .setSelectedData(selectList)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .setMaxSelectNum(MAX_NUMBER - startCount)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(5)
    }

    /**
     * Requests the paper according to doType, and switches to the loading state. doType 1 with
     * errorAnalyze 1 fetches just the listed exercise IDs. Other doType values make no request
     * here.
     */
    override fun refreshData() {
        super.refreshData()
        when (doType) {
            0 -> {
                paperViewModel.getPaperDetail(mParams.paperID!!)
            }
            1 -> {
                if (mParams.errorAnalyze == 1) {
                    paperViewModel.getPaperQuestions(mParams.exerciseIDs!!)
                } else {
                    paperViewModel.getPaperDetail(mParams.paperID!!)
                }
            }
        }
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
    }


    /**
     * isMe replaces the user's own list. Otherwise featured notes either replace or append to the
     * adapter and hide the empty hint. A null or empty list changes nothing.
     */
    private fun fillNote(noteList: ArrayList<ExerciseNoteBean>?, isMe: Boolean, append: Boolean = false) {
        if (!noteList.isNullOrEmpty()) {
            if (isMe) {
                myNoteAdapter.data = noteList
                myNoteAdapter.notifyDataSetChanged()
                tv_my_note.visibility = View.VISIBLE
            } else {
                tv_empty_note.visibility = View.GONE
                if (append) {
                    otherNoteAdapter.addData(noteList)
                } else {
                    otherNoteAdapter.data = noteList
                }
                LogUtil.writeDebug("笔记注入:" + noteList.size)
                otherNoteAdapter.notifyDataSetChanged()
                LogUtil.writeDebug("笔记当前:" + otherNoteAdapter.data.size)
            }
        } else {
            LogUtil.writeDebug("笔记为空")
        }
    }

    /**
     * Renders curPaperQuestion at curIndex. It resets per-question timing and upload counters,
     * reloads WebViews only when their content changed, resets notes, then fills answers and
     * refreshes the next button, collect state and pager edge flags.
     */
    private fun fillData() {
        if (doType == 0) {
            // The session timer is started once, and restarted only after recordTime zeroes it.
            // doPaperStartTime restarts for every question and gives the time spent that submitEx
            // reports.
            if (startRecordTime < 1) {
                startRecordTime = AppUtil.getServerTime()
            }
        }
        doPaperStartTime = AppUtil.getServerTime()
        countSuccess = 0
        sb.setLength(0)
        sb.append(curIndex + 1).append("/").append(mPaperArrList!!.size)
        tv_datika.text = sb.toString()
        updateCollectView()
        updateErrPercentView()
        var fullScroll = false
        if (curPaperQuestion?.structureName.isNullOrEmpty()) {
            tv_paper_group_name.visibility = View.GONE
        } else {
            tv_paper_group_name.visibility = View.VISIBLE
            tv_paper_group_name.text = curPaperQuestion?.structureName!!
        }
        if (curPaperQuestion?.structureDescription.isNullOrEmpty()) {
            tv_paper_group_desc.visibility = View.GONE
        } else {
            tv_paper_group_desc.visibility = View.VISIBLE
            tv_paper_group_desc.text = curPaperQuestion?.structureDescription
        }
        // Shared material (topic) is shown in the inline WebView and also in web_view_float. The
        // float container only appears when listenSubjectHeight reports a large enough size.
        // Consecutive questions with the same material skip reloading.
        if (StringUtil.isEmpty(curPaperQuestion?.topic?.topic)) {
            tv_subject_tip.visibility = View.GONE
            web_view_subject.visibility = View.GONE
            subject_float_container.visibility = View.GONE
            lastSubject = null
            fullScroll = true
        } else if (!lastSubject.equals(curPaperQuestion?.topic?.topic)) {
            tv_subject_tip.visibility = View.VISIBLE
            web_view_subject.visibility = View.VISIBLE
            var param = mll_touch.layoutParams as ViewGroup.MarginLayoutParams
            param.topMargin = 0
            mll_touch.layoutParams = param

            AppUtil.setAndListenWebView(web_view_subject, { height: Int -> listenSubjectHeight(height) })

            web_view_subject.setOnLongClickListener { true }
            web_view_subject.setLongClickable(false)
            web_view_subject.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(curPaperQuestion?.topic?.topic), "text/html", "utf-8", null)

            lastSubject = curPaperQuestion?.topic?.topic
            mll_touch.visibility = View.VISIBLE

            AppUtil.setPaperWebView(web_view_float, 0, -1)
            web_view_float.setOnLongClickListener { true }
            web_view_float.setLongClickable(false)
            web_view_float.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(curPaperQuestion?.topic?.topic), "text/html", "utf-8", null)

            fullScroll = true
        }
        // An audio URL that differs from the last one stops the current playback and resets the
        // time display and seek bar. The same URL keeps playing across questions.
        if (StringUtil.isEmpty(curPaperQuestion?.topic?.audio)) {
            ll_audio_container.visibility = View.GONE
            tv_audio_tip.visibility = View.GONE
            stopAudio()
            lastAudioUrl = null
        } else if (!lastAudioUrl.equals(curPaperQuestion?.topic?.audio)) {
            ll_audio_container.visibility = View.VISIBLE
            tv_audio_tip.visibility = View.VISIBLE
            tv_audio_time.text = "--/--"
            seek_bar_audio.progress = 0
            stopAudio()
            updateAudioView()
            lastAudioUrl = curPaperQuestion?.topic?.audio
        }
        // The type label is only recomputed when the question type changes.
        if (lastQuestionType != curPaperQuestion?.questionType!!) {
            tv_question_types.text = AppUtil.getExerciseTypeText(curPaperQuestion?.questionType!!)
            lastQuestionType = curPaperQuestion?.questionType!!
        }

        // In review, objective questions get a stamp: answerStatus 0 is wrong, 1 is correct,
        // anything else or no answer is not done. The stem's top margin is removed when the stamp
        // shows.
        if (doType == 1 && curPaperQuestion!!.isObjective()) {
            iv_do_status.visibility = View.VISIBLE
            when (curPaperQuestion?.answer?.answerStatus) {
                0 -> iv_do_status.setImageResource(R.drawable.icon_paper_seal_error)
                1 -> iv_do_status.setImageResource(R.drawable.icon_paper_seal_corret)
                else -> iv_do_status.setImageResource(R.drawable.icon_paper_seal_notdo)
            }
            val topMargin = web_view_question.layoutParams as? ViewGroup.MarginLayoutParams
            topMargin?.topMargin = 0
        } else {
            iv_do_status.visibility = View.GONE
            val topMargin = web_view_question.layoutParams as? ViewGroup.MarginLayoutParams
            topMargin?.topMargin = resources.getDimensionPixelSize(R.dimen.d_5dp)
        }

        sb.setLength(0)
        sb.append(curIndex + 1).append("/")
        tv_question_position.text = sb.toString()
        // Per-question scores are shown only when paperModeType is 1, formatted to one decimal
        // with the 分 suffix.
        if (1 == mParams.paperModeType) {
            if (curPaperQuestion?.score.isNullOrEmpty()) {
                tv_question_point.visibility = View.GONE
            } else {
                tv_question_point.visibility = View.VISIBLE
                sb.setLength(0)
                sb.append(StringUtil.formatDot(curPaperQuestion?.score, 1))
                    .append("分")
                tv_question_point.text = sb.toString()
            }
        }
        // When the stem is unchanged the page is not reloaded, and fullScroll is cleared so the
        // scroll position is kept.
        if (lastStem != curPaperQuestion?.stem) {
            AppUtil.setPaperWebView(web_view_question)
            LogUtil.writeDebug("标题：" + curPaperQuestion?.stem)
            web_view_question.setOnLongClickListener { true }
            web_view_question.setLongClickable(false)
            web_view_question.visibility = View.VISIBLE
            web_view_question.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(curPaperQuestion?.stem), "text/html", "utf-8", null)
            jsCallbackQuestion.appInvokeWeb()
            lastStem = curPaperQuestion?.stem
        } else {
            fullScroll = false
        }
        // Notes are cleared for every question. In practice mode on tab 0 they are not fetched,
        // because the answer area stays hidden until the user switches to recitation.
        currentPage = 0
        if (showNote) {
            tv_my_note.visibility = View.GONE
            myNoteAdapter.data = ArrayList()
            otherNoteAdapter.data = ArrayList()
            myNoteAdapter.notifyDataSetChanged()
            otherNoteAdapter.notifyDataSetChanged()
            tv_empty_note.visibility = View.VISIBLE
            if (doType == 0 && mTabIndex == 0) {
                LogUtil.writeDebug("练习模式不用获取笔记")
            } else {
                loadFirstPageNote()
            }
        }
        updateAnswer()
        answerChange = false
        if (fullScroll) {
            scroll_view.fullScroll(View.FOCUS_UP)
        }
        updateNextText()
        // Collect status and wrong-answer rate need a logged-in user and a question ID. The
        // replies are routed back through the observers.
        if (loginState && !curPaperQuestion?.ID.isNullOrEmpty()) {
            paperViewModel.getExerciseExtraInfo(curPaperQuestion?.ID!!)
            userViewModel.getCollectStatus(curPaperQuestion?.ID!!)
        }
        // Tells the pager where it is: -1 at the first question, 1 at the last, 0 in between. It
        // is only set when there is more than one question.
        if (mPaperArrList?.size!! > 1) {
            if (curIndex == 0) {
                paper_move_pager.curIndex = -1
            } else if (curIndex == mPaperArrList?.size!! - 1) {
                paper_move_pager.curIndex = 1
            } else {
                paper_move_pager.curIndex = 0
            }
        }
    }

    /**
     * Only relevant when doType is 0. Single-choice questions always read "next", because picking
     * submits on advance. Multi-choice reads "submit" only after a change with at least one option
     * checked. Other types read "submit" after any change.
     */
    private fun updateNextText() {
        if (!this::curPaperQuestion.isInitialized) {
            return
        }
        if (this.doType == 0) {
            if (curPaperQuestion.isSingleChoiceObjective()) {
                tv_next.text = "下一题"
            } else if (curPaperQuestion.questionType == 2) {
                if (answerChange) {
                    var count = 0
                    for (op in curPaperQuestion.options) {
                        if (op.check) {
                            count++
                        }
                    }
                    if (count > 0) {
                        tv_next.text = "提交答案"
                    } else {
                        tv_next.text = "下一题"
                    }
                } else {
                    tv_next.text = "下一题"
                }
            } else {
                if (answerChange) {
                    tv_next.text = "提交答案"
                } else {
                    tv_next.text = "下一题"
                }
            }
        }
    }

    /**
     * Receives a size reported by the subject WebView. Above four-fifths of the screen width (864
     * px on a 1080 px wide screen, by integer division), the floating copy of the material is
     * shown.
     */
    internal fun listenSubjectHeight(webWidth: Int) {
        if (webWidth > HlsApp.getInstance().screenWidth / 5 * 4) {
            subject_float_container.visibility = View.VISIBLE
        } else {
            subject_float_container.visibility = View.GONE
        }
    }

    /**
     * Fills the answer area for the current question. Objective questions get a new option adapter
     * with checks taken from the saved answer1 indexes and the reference letters. Subjective
     * questions get the saved text, the saved images plus an add tile, the reference answer, and
     * "my answer" rows in review. The analysis WebView and the answer container visibility follow.
     */
    private fun updateAnswer() {
        attachs = null
        rv_grid_answer.visibility = View.GONE
        var angList: ArrayList<Int>? = null
        if (curPaperQuestion.isObjective()) {
            angList = curPaperQuestion.answer?.answer1
            LogUtil.writeDebug("用户答案:" + curPaperQuestion.answer)
            // A null option inside the list marks the options as empty, so the adapter gets no
            // data and stays empty.
            var isEmpty = curPaperQuestion.options == null || curPaperQuestion.options.isEmpty()
            if (!isEmpty) {
                for (i in curPaperQuestion.options.indices) {
                    val option = curPaperQuestion.options[i]
                    if (option == null) {
                        isEmpty = true
                    } else {
                        option.check = angList != null && angList.contains(i)
                    }
                }
            }
            // A new adapter per question. Only doType 0 makes options clickable.
            optionAdapter = PaperAnswerOptionAdapter()
            if (!isEmpty) {
                optionAdapter.data = curPaperQuestion.options
            }
            if (doType == 0) {
                optionAdapter.setOnItemClickListener { adapter, view, position ->
                    val option = curPaperQuestion.options[position]
                    clickOption(option)
                }
            }
            rv_answer_option.adapter = optionAdapter
            rv_answer_option.visibility = View.VISIBLE
            ll_et_pic_conainer.visibility = View.GONE
            ll_objective_standard.visibility = View.VISIBLE
            web_view_standard_answer.visibility = View.GONE
            tv_web_answer_title.visibility = View.GONE
            // Reference entries are option indexes as strings, mapped to letters: a multi-choice
            // reference of "0" and "2" becomes "A,C" once the trailing comma is removed. A
            // non-numeric or out-of-range entry, or an empty multi-choice reference, throws inside
            // the try, and the label shows an empty answer.
            val letterArr =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
            var answer = ""
            try {
                if (curPaperQuestion.questionType == 2) {
                    sb.setLength(0)
                    for (option in curPaperQuestion.reference) {
                        sb.append(letterArr[option.toInt()]).append(",")
                    }
                    sb.deleteCharAt(sb.length - 1)
                    answer = sb.toString()
                } else if (curPaperQuestion.questionType == 1 ||
                    curPaperQuestion.questionType == 3
                ) {
                    if (!curPaperQuestion.reference.isNullOrEmpty()) {
                        val ref = curPaperQuestion.reference[0]
                        answer = letterArr[ref.toInt()].toString()
                    }
                }
            } catch (e: Exception) {
                LogUtil.writeDebug("异常了:$e")
            }
            tv_standard_answer.text = "正确答案: $answer"
            tv_my_answer_title.visibility = View.GONE
            tv_my_answer.visibility = View.GONE
        } else {
            ll_objective_standard.visibility = View.GONE
            ll_et_pic_conainer.visibility = View.VISIBLE
            // A missing reference answer is shown as "无".
            val standAnswers =
                if (!curPaperQuestion.reference.isNullOrEmpty() && curPaperQuestion.reference != null) {
                    curPaperQuestion.reference.get(0)
                } else {
                    null
                }
            var standAnswer: String? = standAnswers
            if (StringUtil.isEmpty(standAnswer)) {
                standAnswer = "无"
            }
            et_answer.setText(curPaperQuestion.answer?.answer2)
            web_view_standard_answer.visibility = View.VISIBLE
            AppUtil.setPaperWebView(web_view_standard_answer)
            web_view_standard_answer.setOnLongClickListener { true }
            web_view_standard_answer.setLongClickable(false)
            web_view_standard_answer.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(standAnswer), "text/html", "utf-8", null)

            // The grid is rebuilt from the saved answer's image URLs. Both counters start at that
            // count, so nothing is seen as pending upload.
            imageDatas.clear()
            attachs = curPaperQuestion.answer?.imgs
            if (!attachs.isNullOrEmpty()) {
                for (url in attachs!!) {
                    val pbean = ImageBean()
                    pbean.fileUrl = url
                    imageDatas.add(pbean)
                }
            }
            imgCount = imageDatas.size
            countSuccess = imgCount
            if (doType == 0) {
                if (imageDatas.size < MAX_NUMBER) {
                    val pbean = ImageBean()
                    pbean.localPath = "empty_add"
                    imageDatas.add(pbean)
                }
            }

            imageAdapter.notifyDataSetChanged()
            changePicCount()
            rv_answer_option.visibility = View.GONE
            tv_web_answer_title.visibility = View.VISIBLE
            // Outside doType 0 the editor is hidden. In review, "未作答" is shown only when both the
            // text and the images are absent. Otherwise the text row appears only if there is
            // text.
            if (doType != 0) {
                ll_et_pic_conainer.visibility = View.GONE
                if (doType == 1) {
                    tv_my_answer_title.visibility = View.VISIBLE
                    if (!attachs.isNullOrEmpty()) {
                        rv_grid_answer.visibility = View.VISIBLE
                    } else {
                        rv_grid_answer.visibility = View.GONE
                    }
                    if (curPaperQuestion.answer?.answer2.isNullOrEmpty() && (attachs == null || attachs!!.isEmpty())) {
                        tv_my_answer.text = "未作答"
                        tv_my_answer.visibility = View.VISIBLE
                    } else {
                        if (curPaperQuestion.answer?.answer2.isNullOrEmpty()) {
                            tv_my_answer.visibility = View.GONE
                        } else {
                            tv_my_answer.visibility = View.VISIBLE
                            tv_my_answer.text = curPaperQuestion.answer?.answer2
                        }
                    }
                }
            }
        }
        if (!curPaperQuestion.parse.isNullOrEmpty()) {
            AppUtil.setPaperWebView(web_view_analyze)
            web_view_analyze.setOnLongClickListener { true }
            web_view_analyze.setLongClickable(false)
            tv_analyze.visibility = View.GONE
            web_view_analyze.visibility = View.VISIBLE
            web_view_analyze.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(curPaperQuestion.parse), "text/html", "utf-8", null)
        } else {
            web_view_analyze.visibility = View.GONE
            tv_analyze.visibility = View.VISIBLE
            tv_analyze.text = "暂无解析"
        }
        handleAnswerContainer()
    }

    /**
     * Multi-choice toggles the tapped option. Other objective types make it the only checked
     * option, and in practice mode (not trial) with auto-advance on, submit and move on after a
     * short delay.
     */
    private fun clickOption(item: AnswerOptionBean) {
        if (isFling) {
            return
        }
        if (curPaperQuestion.questionType == 2) {
            item.check = !item.check
        } else {
            for (op in curPaperQuestion.options) {
                op.check = item == op
            }
            if (isExperience == 0 && doType == 0 && mTabIndex == 0 && autoNextEx) {
                autoNext()
            }
        }

        answerChange = true
        optionAdapter.notifyDataSetChanged()
        handleAnswerContainer()
        updateNextText()
    }

    /**
     * Reposting after removeCallbacks means several quick taps lead to a single submitEx(false)
     * 100 ms after the last tap.
     */
    private fun autoNext() {
        val deferHandler = HlsApp.getInstance().mHandler
        deferHandler?.removeCallbacks(autoNextRunnable)
        deferHandler?.postDelayed(autoNextRunnable, 100)
    }

    private val autoNextRunnable = Runnable { submitEx(false) }


    /**
     * Applies the font size to all five WebViews. Options are rebound for objective questions.
     */
    private fun changeFontSize() {
        web_view_subject.settings.defaultFontSize = fontSize
        web_view_question.settings.defaultFontSize = fontSize
        web_view_standard_answer.settings.defaultFontSize = fontSize
        web_view_analyze.settings.defaultFontSize = fontSize
        web_view_float.settings.defaultFontSize = fontSize
        if (curPaperQuestion.isObjective()) {
            optionAdapter.notifyDataSetChanged()
        }
    }

    private fun noteItemChildClick(item: ExerciseNoteBean) {
        paperViewModel.likeExerciseNotes(item)
    }

    /**
     * All taps are ignored while isFling is set. Buttons that act on the settings panel close it
     * first instead of acting.
     */
    override fun onClick(v: View?) {
        if (isFling) {
            return
        }
        super.onClick(v)
        when (v?.id) {
            R.id.tv_back -> {
                if (ll_setting_mask.visibility == View.VISIBLE) {
                    hideSettingPopWnd()
                } else {
                    onBackPressed()
                }
            }
            R.id.tv_datika -> {
                if (ll_setting_mask.visibility == View.VISIBLE) {
                    hideSettingPopWnd()
                } else {
                    if (mPaperArrList == null) {
                        finish()
                        return
                    }
                    // On the last question, the sheet button submits like "next", which leads to
                    // the answer sheet through changeEx. Otherwise it opens the sheet directly.
                    if (curIndex == mPaperArrList?.size!! - 1) {
                        submitEx(false)
                    } else {
                        gotoAnswerSheet()
                    }
                }
            }
            // Collecting needs login and is refused in trial mode. A collected question
            // (isCollection 1) is removed with type 5, otherwise it is collected under its
            // subject.
            R.id.tv_collect -> {
                if (loginState) {
                    if (isExperience == 1) {
                        ToastUtil.showToastShort("购买后才开放收藏功能")
                    } else {
                        if (!curPaperQuestion?.ID.isNullOrEmpty()) {
                            if (curPaperQuestion?.isCollection == 1) {
                                userViewModel.delCollect(curPaperQuestion.ID!!, 5)
                            } else {
                                userViewModel.collectExercise(
                                    curPaperQuestion.ID!!,
                                    curPaperQuestion.subjectID
                                )
                            }
                        } else {
                            ToastUtil.showToastShort("试题无ID")
                        }
                    }
                } else {
                    LoginByWechatActivity.start(mThis)
                }
            }
            R.id.tv_note -> {
                if (isExperience == 1) {
                    ToastUtil.showToastShort("购买后开放笔记功能")
                } else {
                    if (!curPaperQuestion?.ID.isNullOrEmpty()) {
                        // The user's cached notes for this question are handed over through a
                        // static field before the notes screen starts.
                        ExerciseNotesActivity.sDatas = myNotesMap[curPaperQuestion.ID]
                        ExerciseNotesActivity.start(
                            mThis,
                            mParams.prodSpecsDetailID,
                            mParams.paperID,
                            curPaperQuestion.ID,
                            curPaperQuestion.subjectID
                        )
                    } else {
                        ToastUtil.showToastShort("试题无ID")
                    }
                }
            }
            R.id.tv_pre -> {
                submitEx(true)
            }
            R.id.tv_next -> {
                submitEx(false)
            }
            R.id.tv_share -> {
                if (!curPaperQuestion?.ID.isNullOrEmpty()) {
                    val id = curPaperQuestion.ID!!
                    // An empty storeTopicID falls back to the question ID for sharing.
                    val storeId =
                        if (StringUtil.isEmpty(curPaperQuestion.storeTopicID)) id else curPaperQuestion.storeTopicID!!
                    PaperShareDialog(
                        mThis, id, storeId,
                        TextImgUrlUtils.getTextAndImgsByHtml(curPaperQuestion.stem, null)
                    ).show()
                } else {
                    ToastUtil.showToastShort("试题无ID")
                }
            }
            R.id.tv_feedback_err -> {
                if (loginState) {
                    if (!curPaperQuestion?.ID.isNullOrEmpty()) {
                        ExerciseFeedbackActivity.start(
                            mThis,
                            curPaperQuestion.ID!!,
                            curPaperQuestion.subjectID
                        )
                    } else {
                        ToastUtil.showToastShort("试题无ID")
                    }
                } else {
                    LoginByWechatActivity.start(mThis)
                }
            }
            R.id.ll_content_container -> {
                KeyBoardUtil.hideKeyBoard(this.mThis)
            }
            // Tapping from idle, completed or error starts playback again. Tapping while playing
            // pauses with status 4, and tapping while paused resumes.
            R.id.iv_audio -> {
                // 0 idle, 1 playing, 2 completed, 3 error, 4 paused by user
                if (audioStatus == 3 || audioStatus == 0 ||
                    audioStatus == 2
                ) {
                    playAudio()
                } else if (audioStatus == 1) {
                    mediaPlayer?.pause()
                    audioStatus = 4
                    updateAudioView()
                } else if (audioStatus == 4) {
                    mediaPlayer?.start()
                    audioStatus = 1
                    updateAudioView()
                }
            }
            R.id.iv_setting -> {
                if (ll_setting_mask.visibility == View.VISIBLE) {
                    hideSettingPopWnd()
                } else {
                    // The slide-in animation is loaded once and reused.
                    if (topInAnim == null) {
                        topInAnim = AnimationUtils.loadAnimation(mThis, R.anim.top_in)
                    }
                    ll_setting_mask.visibility = View.VISIBLE
                    ll_setting_mask.startAnimation(topInAnim)
                }
            }
            // Only an unselected size reacts. It persists 19 or 15 and reapplies it to the
            // WebViews.
            R.id.tv_font_size_large -> {
                if (!tv_font_size_large.isSelected) {
                    tv_font_size_middle.isSelected = false
                    tv_font_size_large.isSelected = true
                    fontSize = 19
                    SharePreferencesUtil.saveInteger("paper_font_size", 19)
                    changeFontSize()
                }
            }
            R.id.tv_font_size_middle -> {
                if (!tv_font_size_middle.isSelected) {
                    tv_font_size_middle.isSelected = true
                    tv_font_size_large.isSelected = false
                    fontSize = 15
                    SharePreferencesUtil.saveInteger("paper_font_size", 15)
                    changeFontSize()
                }
            }
            R.id.tv_mode_practice -> {
                if (!tv_mode_practice.isSelected) {
                    switchMode(0)
                }
            }
            R.id.tv_mode_parse -> {
                if (!tv_mode_parse.isSelected) {
                    switchMode(1)
                }
            }
            R.id.ll_setting_mask -> {
                hideSettingPopWnd()
            }
        }
    }

    private fun hideSettingPopWnd() {
        ll_setting_mask.visibility = View.GONE
    }

    /**
     * The answer and analysis area is visible when reviewing (doType above 0), or in recitation
     * once an option is checked, or in trial mode once an option is checked. Subjective questions
     * always count as answered. Load-more is enabled only while notes are shown and a first notes
     * page has been loaded.
     */
    private fun handleAnswerContainer() {
        if (!this::curPaperQuestion.isInitialized) {
            return
        }
        var answered = true
        if (curPaperQuestion.isObjective()) {
            answered = null != curPaperQuestion.options.find { it.check }
        }
        if (doType > 0 || mTabIndex == 1 && answered || isExperience == 1 && answered) {
            ll_answer_container.visibility = View.VISIBLE
            refresh_layout.setEnableLoadMore(showNote && currentPage > 0)
        } else {
            ll_answer_container.visibility = View.GONE
            refresh_layout.setEnableLoadMore(false)
        }
    }

    /**
     * Tab switching only applies when doing a paper with a loaded question. Moving to recitation
     * reveals the answers and loads notes for the current question.
     */
    private fun selectTab(position: Int) {
        if (!this::curPaperQuestion.isInitialized) {
            return
        }
        if (doType == 0 && (null == mPaperArrList || mPaperArrList!!.isEmpty())) {
            return
        }
        if (doType == 0) {
            if (mTabIndex != position) {
                mTabIndex = position
                handleAnswerContainer()
                if (mTabIndex == 1) {
                    if (showNote) {
                        loadFirstPageNote()
                    }
                }
            }
        }
    }

    /**
     * Uses cached own and featured notes when present, and otherwise requests them. A copy of the
     * cached featured list goes to the adapter, so later appends do not change the cache. Fewer
     * than 20 cached notes marks no more data.
     */
    private fun loadFirstPageNote() {
        val exerciseID = curPaperQuestion.ID
        if (!exerciseID.isNullOrEmpty()) {
            val myNote = myNotesMap[exerciseID]
            if (myNote.isNullOrEmpty()) {
                paperViewModel.getMyExerciseNotes(exerciseID)
            } else {
                LogUtil.writeDebug("已经有了我的笔记")
                fillNote(myNote, isMe = true)
            }
            val otherNote = otherNotesMap[exerciseID]
            if (!otherNote.isNullOrEmpty()) {
                LogUtil.writeDebug("已经有了" + exerciseID + "精选笔记:" + otherNote.size)
                val tpList = ArrayList<ExerciseNoteBean>()
                tpList.addAll(otherNote)
                fillNote(tpList, false)
                currentPage = 1
                val size: Int = if (tpList.size < 20) {
                    1
                } else {
                    0
                }
                refresh_layout.setNoMoreData((size == 1))
            } else {
                paperViewModel.getFeaturedExerciseNotes(exerciseID)
            }
        }
        handleAnswerContainer()
    }

    /**
     * Moves one question. At the first question going back only shows a toast. At the last
     * question, going forward opens the answer sheet (trial mode only shows a toast), resetting
     * the next label when doing a paper.
     */
    private fun changeEx(prev: Boolean) {
        if (prev) {
            if (curIndex > 0) {
                prevEx()
            } else {
                ToastUtil.showToastShort("已经是第一题啦!")
            }
        } else {
            if (curIndex == mPaperArrList!!.size - 1) {
                if (isExperience == 1) {
                    ToastUtil.showToastShort("已经是最后一题啦!")
                } else {
                    if (doType == 0) {
                        answerChange = false
                        tv_next.text = "下一题"
                    }
                    gotoAnswerSheet()
                }
            } else {
                nextEx()
            }
        }
    }

    /**
     * Called by the previous and next buttons, swipes and auto-advance. A changed answer is posted
     * only when doing a non-trial paper and the question has an ID. Everything else just moves on
     * through changeEx.
     */
    private fun submitEx(prev: Boolean) {
        if (mPaperArrList == null) {
            ToastUtil.showToastShort("数据异常")
            finish()
            return
        }
        if (doType <= 0 && isExperience != 1 && answerChange && !curPaperQuestion?.ID.isNullOrEmpty()) {
            // A missing network or an upload in progress stops here, and the user stays on the
            // same question.
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                return
            }
            if (uploading) {
                ToastUtil.showToastShort("正在上传图片")
                return
            }
            // Checked option indexes are collected as strings, so they can be compared with the
            // string reference list.
            val angs = ArrayList<String>()
            var emptyAnswer = false
            if (curPaperQuestion.isObjective()) {
                for (i in 0 until curPaperQuestion.options.size) {
                    if (curPaperQuestion.options[i].check) {
                        angs.add(i.toString() + "")
                    }
                }
                emptyAnswer = angs.isEmpty()
            } else {
                emptyAnswer = et_answer.text.toString().trim().isEmpty()
                if (imageDatas.size > 1) {
                    emptyAnswer = false
                }
            }
            if (emptyAnswer && !answerChange) {
                changeEx(prev)
            } else {
                val answer = PaperAnswerBean()
                // The editor container is only visible for subjective questions. More than one
                // grid entry means at least one real image. With uploads pending, upload is
                // started if idle and the move is cancelled. Otherwise only the uploaded URLs are
                // sent.
                if (ll_et_pic_conainer.visibility == View.VISIBLE) {
                    if (imageDatas.size > 1) {
                        if (countSuccess < imgCount) {
                            if (uploading == false) {
                                tryUploadPic()
                            }
                            ToastUtil.showToastShort("附件还在上传中，请稍等!")
                            return
                        } else {
                            answer.imgs = ArrayList()
                            for (b in imageDatas) {
                                if (!b.fileUrl.isNullOrEmpty()) {
                                    answer.imgs!!.add(b.fileUrl!!)
                                }
                            }
                        }
                    } else {
                        answer.imgs = ArrayList()
                    }

                }
                // answer status: 0 wrong, 1 correct, 2 not auto-gradable
                var answerStatus: Int
                // An objective answer is correct only when it has the same number of entries as
                // the reference and the same contents, as judged by ListUtil.isEqualsContent.
                // Subjective answers get status 2.
                if (curPaperQuestion.isObjective()) {
                    answer.type = 1
                    answerStatus =
                        if (null == curPaperQuestion.reference || angs.size != curPaperQuestion.reference.size
                            || !ListUtil.isEqualsContent(angs, curPaperQuestion.reference)
                        ) {
                            0
                        } else {
                            1
                        }
                } else {
                    answerStatus = 2
                    answer.type = 2
                }
                answer.flowID = mParams.flowID
                answer.paperFlowID = mParams.paperFlowID
                answer.exerciseID = curPaperQuestion.ID
                answer.answerStatus = answerStatus
                if (curPaperQuestion.isObjective()) {
                    answer.answer1 = ArrayList()
                    for (angValue in angs) {
                        answer.answer1!!.add(angValue.toInt())
                    }
                    answer.answer2 = null
                } else {
                    answer.answer1 = null
                    answer.answer2 = et_answer.text.toString().trim()
                }
                // When paperModeType is 1, the question's score is sent only for a correct
                // objective answer.
                if (1 == mParams.paperModeType) {
                    answer.score =
                        if (curPaperQuestion.isObjective() && answerStatus == 1) {
                            curPaperQuestion.score
                        } else {
                            null
                        }
                }
                // Seconds spent on this question, clamped to 1 to 3600. Under a second gives 0,
                // stored as 1. Two hours gives 7200, stored as 3600.
                var costTime = (AppUtil.getServerTime() - doPaperStartTime) / 1000
                if (costTime < 1) {
                    costTime = 1L
                } else if (costTime > 3600) {
                    costTime = 3600L
                }
                answer.period = costTime.toInt()
                answer.subjectID = curPaperQuestion.subjectID
                // An answer with no options, no text and no images is not posted, but the move
                // still happens.
                if ((answer.answer1 == null || answer.answer1!!.isEmpty())
                    && (answer.answer2.isNullOrEmpty()) && (answer.imgs == null || answer.imgs!!.isEmpty()))
                {
                } else {
                    paperViewModel.submitAnswer(curPaperQuestion, answer)
                }
                changeEx(prev)
            }
        } else {
            changeEx(prev)
        }
    }

    /**
     * Steps the index back, or forward in nextEx, and renders the question at that index. The
     * index used for lookup falls back to 0 when curIndex is outside the list. An empty list
     * closes the screen.
     */
    private fun prevEx() {
        if (mPaperArrList != null && !mPaperArrList!!.isEmpty()) {
            curIndex--
            var position = curIndex
            if (position < 0 || position >= mPaperArrList!!.size) {
                position = 0
            }
            curPaperQuestion = mPaperArrList!![position]
            fillData()

        } else {
            finish()
        }
    }

    private fun nextEx() {
        if (mPaperArrList != null && !mPaperArrList!!.isEmpty()) {
            curIndex++
            var position = curIndex
            if (position < 0 || position >= mPaperArrList!!.size) {
                position = 0
            }
            curPaperQuestion = mPaperArrList!![position]
            fillData()
        } else {
            finish()
        }
    }

    /**
     * Hands the parameters, current index, questions and paper info to the answer sheet screen.
     * Picking a question there comes back through onEvent.
     */
    private fun gotoAnswerSheet() {
        AnswerSheetExamActivity.start(
            mThis, mParams, curIndex, mPaperArrList
            , mPaperInfo
        )
    }

    /**
     * Collected styling needs isCollection 1 and no trial mode. Anything else shows the plain
     * collect button.
     */
    private fun updateCollectView() {
        if (curPaperQuestion.isCollection == 1 && isExperience == 0) {
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.icon_collected, 0,
                0
            )
            tv_collect.text = "已收藏"
            tv_collect.setTextColor(resources.getColor(R.color.collected))
        } else {
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.icon_collect_black, 0, 0
            )
            tv_collect.text = "收藏"
            tv_collect.setTextColor(resources.getColor(R.color.real_gray3))
        }
    }

    /**
     * Only objective questions update the wrong-answer rate. An empty percent clears the text.
     */
    private fun updateErrPercentView() {
        if (curPaperQuestion.isObjective()) {
            if (StringUtil.isEmpty(curPaperQuestion.extraInfo?.percent)) {
                tv_err_rate.text = ""
            } else {
                tv_err_rate.text = "答错率: ${curPaperQuestion.extraInfo?.percent}"
            }
        }
    }

    /**
     * Uploads images one at a time, starting at index position, which is countSuccess. The list
     * keeps previously uploaded URLs first, so this index is the first image not yet uploaded.
     * Each completion increments countSuccess and recurses until it reaches imgCount, then clears
     * uploading. Reaching the add tile or the end also clears it.
     */
    internal fun uploadPic(position: Int) {
        if (position < imageDatas.size) {
            val bean = imageDatas[position]
            val url: String? = bean.compressPath?.let { pathUrlMap[it] }
            if (!url.isNullOrEmpty()) {
                LogUtil.writeDebug("不用上传了")
                bean.fileUrl = url
                countSuccess++
                bean.uploadIng = 0
                if (countSuccess < imgCount) {
                    uploadPic(countSuccess)
                } else {
                    uploading = false
                }
            } else {
                if (bean.localPath == "empty_add") {
                    uploading = false
                } else {
                    if (!bean.compressPath.isNullOrEmpty()) {
                        bean.uploadIng = 1
                        // Uses the upload signature already held by productsViewModel. Progress
                        // and completion go to PaperMainActivityUploadListener for this bean.
                        FileUploadManager.uploadFile(productsViewModel.aliossSignLiveData.value!!, bean.compressPath!!,
                            PaperMainActivityUploadListener(bean, this))
                    } else {
                        // no compressed copy: treat the local path as the uploaded file
                        GlobalScope.launch(Dispatchers.Main) {
                            bean.uploadIng = 1
                            bean.uploadProgress = 1
                            mHandler.sendEmptyMessage(UPDATE_IMAGE_STATUS)
                            delay(100)
                            bean.uploadProgress = 99
                            mHandler.sendEmptyMessage(UPDATE_IMAGE_STATUS)
                            delay(100)
                            bean.uploadIng = 0
                            bean.fileUrl = bean.localPath
                            countSuccess++

                            if (countSuccess < imgCount) {
                                uploadPic(countSuccess)
                            } else {
                                uploading = false
                            }
                        }

                    }
                }
            }
        } else {
            uploading = false
        }

    }

    /**
     * Runs on a worker thread. For each local image without a URL it creates or reuses a thumbnail
     * file beside the original's thumbnail path, passing the screen size and 2*1024*1024 to
     * BitmapUtils. The thumbnail path goes in compressPath. The lock on the class object keeps two
     * batches from compressing at the same time.
     */
    private fun compressAllPic(beans: List<ImageBean>) {
        synchronized(PaperMainActivity::class.java) {
            for (bean in beans) {
                if (bean.localPath == "empty_add") {
                    continue
                }

                if (!bean.fileUrl.isNullOrEmpty()) {
                    continue
                }
                if (bean.localPath.isNullOrEmpty()) {
                    continue
                }

                val compressFile = File(
                    AppFileUtil.getThumbnailPath(File(bean.localPath!!))!!
                )
                if (!compressFile.exists()) {
                    BitmapUtils.compressPicToFile(
                        File(bean.localPath!!), compressFile,
                        HlsApp.getInstance().screenWidth, HlsApp.getInstance().screenHeight,
                        2 * 1024 * 1024
                    )
                }
                bean.compressPath = compressFile.absolutePath
            }
        }
        // Upload starts on the main thread after compression. The delayed status message starts
        // the progress polling in mHandler.
        runOnUiThread { tryUploadPic() }
        mHandler.sendEmptyMessageDelayed(UPDATE_IMAGE_STATUS, 100)
    }

    /**
     * Marks uploading, then either fetches a signature (whose observer calls uploadPic) or uploads
     * directly. A signature counts as expired when its expire, compared in server seconds, has
     * passed. An expire of 0 never counts as expired.
     */
    private fun tryUploadPic() {
        uploading = true
        val aliossSign = productsViewModel.aliossSignLiveData.value
        if (null == aliossSign) {
            productsViewModel.getAliossSignature("paper")
        } else {
            val serverSecond = AppUtil.getServerTime() / 1000
            if (aliossSign.expire != 0L && serverSecond >= aliossSign.expire) {
                productsViewModel.getAliossSignature("paper")
            } else {
                uploadPic(countSuccess)
            }
        }
    }


    private fun updateAudioView() {
        when (audioStatus) {
            3, 2, 4 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_play)
            }
            0 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_play)
            }
            1 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_pause)
            }
        }
    }

    /**
     * The player is created lazily with listeners. Each call sets the current question's audio
     * source and prepares it asynchronously, and playback starts in the prepared callback. A
     * failure while setting the source releases the player and shows a toast.
     */
    private fun playAudio() {
        if (null == mediaPlayer) {
            mediaPlayer = MediaPlayer()

            mediaPlayer!!.setOnPreparedListener {
                audioDuration = mediaPlayer!!.duration
                seek_bar_audio.max = audioDuration
                mediaPlayer?.start()
                handleAudioTime(0)
                // A one-day countdown with 500 ms ticks is used as a repeating timer to refresh
                // the position display.
                startAudioTimer(86400 * 1000L)
            }
            // Completion and error both stop the timer and release the player through stopAudio,
            // so the next tap builds a new player. The statuses differ (2 and 3), but stopAudio
            // leaves 0.
            mediaPlayer!!.setOnCompletionListener {
                this.audioStatus = 2
                cancelAudioTimer()
                updateAudioView()
                stopAudio()
                handleAudioTime(0)
            }

            mediaPlayer!!.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                    this@PaperMainActivity.audioStatus = 3
                    cancelAudioTimer()
                    updateAudioView()
                    stopAudio()
                    handleAudioTime(0)
                    return true
                }

            })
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

    /**
     * Only acts when the status is not idle. stop errors are ignored so release always runs, and
     * the status returns to 0.
     */
    private fun stopAudio() {
        if (audioStatus != 0) {
            try {
                mediaPlayer?.stop()
            } catch (e: Exception) {
            }
            mediaPlayer?.release()
            mediaPlayer = null
            audioStatus = 0
        }
    }

    private fun startAudioTimer(totalTime: Long) {
        audioTimer?.cancel()
        audioTimer = object : CountDownTimer(totalTime, 500) {
            override fun onFinish() {
            }

            override fun onTick(millisUntilFinished: Long) {
                val player = mediaPlayer ?: return
                handleAudioTime(player.currentPosition)
            }
        }
        audioTimer?.start()
    }

    /**
     * Moves the seek bar unless the user is dragging, and shows position and duration as two-digit
     * pairs. A position of 125000 ms with a duration of 200000 ms shows "02:05/03:20".
     */
    internal fun handleAudioTime(position: Int) {
        if (timeDF == null) {
            timeDF = DecimalFormat("00")
        }
        if (!seekbarDrag) {
            seek_bar_audio.progress = position
        }
        val curSecond = position / 1000
        val curH = curSecond / 60
        val curS = curSecond % 60
        val durationSecond = audioDuration / 1000
        val durationH = durationSecond / 60
        val durationS = durationSecond % 60
        sb.setLength(0)
        sb.append(timeDF!!.format(curH))
            .append(":").append(timeDF!!.format(curS)).append("/")
            .append(timeDF!!.format(durationH)).append(":")
            .append(timeDF!!.format(durationS))
        tv_audio_time.text = sb.toString()
    }

    private fun cancelAudioTimer() {
        audioTimer?.cancel()
        audioTimer = null
    }

    /**
     * Tiles the app name, and for logged-in users their mobile value, across the page unless the
     * watermark is disabled. Values longer than 8 characters keep the first 3 and everything from
     * index 7, with "****" between, so an 11-character value shows its first 3 and last 4.
     */
    private fun addWaterMark() {
        if ((disablePaperWaterMark == true)) {
            return
        }
        var userInfo: String? = null
        if (loginState) {
            val bean = NetDataManager.getUserInfoBean()
            userInfo = bean!!.mobile
            if (!userInfo.isNullOrEmpty() && userInfo.length > 8) {
                userInfo = userInfo.substring(0, 3) + "****" + userInfo.substring(7)
            }
        }
        if (userInfo.isNullOrEmpty()) {
            userInfo = HlsApp.getInstance().appName
        }
        val contents = ArrayList<String>()
        contents.add(" " + HlsApp.getInstance().appName + " ")
        if (loginState) {
            contents.add(userInfo!!)
        }
        fl_water_mark.background = WaterMarkBg(mThis, contents, -30, 13)
    }


    /**
     * Handles the picker result, request code 5. The grid is rebuilt with existing attachments
     * first, which sets countSuccess to their number, then each readable whitelisted file, then an
     * add tile if there are fewer than 6. Compression and upload start on a worker thread.
     */
    @Deprecated("syntax")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                5 -> {
                    val selectList = PictureSelector.obtainSelectorList(data)
                    if (!selectList.isNullOrEmpty()) {
                        imageDatas.clear()

                        if (!attachs.isNullOrEmpty()) {
                            for (url in attachs!!) {
                                val pbean = ImageBean()
                                pbean.fileUrl = url
                                imageDatas.add(pbean)
                            }
                            countSuccess = attachs!!.size
                        } else {
                            countSuccess = 0
                        }

                        for (imgBean in selectList) {
                            val pbean = ImageBean()
                            // realPath is preferred. A path that does not start with "/" is
                            // treated as a content URI and resolved to a file path.
                            var path: String? = if (imgBean.realPath.isNullOrEmpty()) {
                                imgBean.path
                            } else {
                                imgBean.realPath
                            }
                            if (!path!!.startsWith("/")) {
                                path = FileUriUtils(mThis).getFilePathByUri(Uri.parse(path))
                            }
                            val imgFile = File(path)
                            if (imgFile.exists()) {
                                val ext = imgFile.extension
                                if (AppUtil.isWhiteListImgFormat(ext)) {
                                    pbean.localPath = path
                                    pbean.localMedia = imgBean
                                    imageDatas.add(pbean)
                                } else {
                                    AppUtil.showImgsNotWhiteList(imgFile.name)
                                }
                            } else {
                                // A missing file is assumed to mean lost storage permission, and
                                // the app settings screen is opened.
                                ToastUtil.showToastShort("照片读取失败，请重新开启一下存储权限")
                                SystemUtil.goIntentSetting(this)
                            }
                        }
                        imgCount = imageDatas.size
                        if (imageDatas.size < MAX_NUMBER) {
                            val pbean = ImageBean()
                            pbean.localPath = "empty_add"
                            imageDatas.add(pbean)
                        }
                        imageAdapter.notifyDataSetChanged()
                        changePicCount()
                        // The worker thread gets a snapshot of the list, so later edits to
                        // imageDatas on the main thread do not change the batch being compressed.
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
        }
    }

    /**
     * On pad layouts, sets the previous and next button padding from the width in dp (pixels
     * divided by density). Below 400 dp it uses 15 dp. Otherwise it uses 80 dp in landscape and 40
     * dp in portrait. It runs again on every configuration change.
     */
    private fun setLayoutParams() {
        if (AppUtil.isFitPadUI()) {
            val dm: DisplayMetrics = resources.displayMetrics
            val density = dm.density
            val screenWidth = dm.widthPixels
            val screenDpi = screenWidth / density
            val edgeDistance: Int
            edgeDistance = if (screenDpi < 400) {
                resources.getDimensionPixelSize(R.dimen.d_15dp)

            } else {
                if (PolyvScreenUtils.isLandscape(mThis)) {
                    resources.getDimensionPixelSize(R.dimen.d_80dp)
                } else {
                    resources.getDimensionPixelSize(R.dimen.d_40dp)
                }
            }
            tv_pre.setPadding(edgeDistance, 0, edgeDistance, 0)
            tv_next.setPadding(edgeDistance, 0, edgeDistance, 0)
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutParams()
    }

    companion object {
        const val UPDATE_IMAGE_STATUS = 1
        private var lastTime: Long = 0
        /**
         * Launches the screen with params as the "arg" extra. Launches within 800 ms of the
         * previous one are ignored, and abs also covers a clock that moved backwards. Without
         * network only a toast is shown.
         */
        fun start(context: Context, params: PaperMainBean) {
            val curTime = System.currentTimeMillis()
            if (abs(curTime - lastTime) < 800) {
                LogUtil.writeDebug("太快误操作了")
                return
            }
            lastTime = curTime
            if (NetworkUtil.isNetworkAvailable()) {
                val starter = Intent(context, PaperMainActivity::class.java)
                starter.putExtra("arg", params)
                context.startActivity(starter)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }

        }

    }

    /**
     * Any edit of the answer text counts as a change that submitEx must post.
     */
    override fun afterTextChanged(s: Editable?) {
        answerChange = true
        updateNextText()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * When doing a paper outside trial mode with questions loaded, exit needs confirmation.
     * Confirming stores curIndex under the paper flow ID, which showExerciseView reads when
     * resuming. Other cases finish at once.
     */
    override fun onBackPressed() {
        if (doType == 0 && isExperience == 0) {
            if (mPaperArrList != null && !mPaperArrList!!.isEmpty()) {
                IDialog.getInstance().showChooseDialog(
                    mThis, null,
                    "您尚未完成练习，确认退出吗？", true,
                    object : IDialog.ChoiceListener {
                        override fun onChoiceResult(item: Int) {
                            if (item == -1) {
                                PaperDataSPUtil.saveInteger(
                                    "paperFlowID" + mParams.paperFlowID,
                                    curIndex
                                )
                                finish()
                            }
                        }
                    })
                return
            }
        }
        finish()
    }

    /**
     * Session time tracking only applies to doing a paper. Resume restarts the clock once
     * questions exist, and pause closes it through recordTime.
     */
    override fun onResume() {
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

    /**
     * Resets startRecordTime to 0 when a session was running, so fillData or onResume restarts it
     * later.
     */
    fun recordTime() {
        if (startRecordTime > 0) {
            if (isExperience == 0) {
                val curTime = AppUtil.getServerTime()
                val diff = (curTime - startRecordTime) / 1000
            }
            startRecordTime = 0
        }
    }


    /**
     * Drops pending upload-status messages, releases the player and timer, and detaches the swipe
     * listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        stopAudio()
        cancelAudioTimer()
        paper_move_pager.setMoveGestureListener(null)
    }


    /**
     * EventBus events from the answer sheet and notes screens, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "answer_sheet_position" -> {
                val position = event.value as Int
                if (position != curIndex) {
                    if (!mPaperArrList.isNullOrEmpty()) {
                        // Setting curIndex one below the chosen position lets nextEx increment it
                        // and render exactly that question.
                        curIndex = position - 1
                        nextEx()
                    }
                }
            }
            "answer_sheet_finish_paper" -> {
                recordTime()
                finish()
            }
            "like_exercise_note" -> {
                rv_my_note.adapter?.notifyDataSetChanged()
                rv_other_note.adapter?.notifyDataSetChanged()
            }
            "add_exercise_note" -> {
                paperViewModel.getMyExerciseNotes(curPaperQuestion.ID)
            }
            "update_exercise_note" -> {
                // An edited note updates the matching cached entry by ID in place (visibility and
                // content), and the list is redrawn.
                val note = event.value as ExerciseNoteBean
                val notes = myNotesMap[curPaperQuestion.ID]
                if (!notes.isNullOrEmpty()) {
                    for (b in notes) {
                        if (b.ID == note.ID) {
                            b.isPublic = note.isPublic
                            b.content = note.content
                            break
                        }
                    }
                }
                rv_my_note.adapter?.notifyDataSetChanged()
            }
            "delete_exercise_note" -> {
                // A deleted note is removed from the cache, and the own-notes header is hidden
                // once none remain.
                val note = event.value as ExerciseNoteBean
                val notes = myNotesMap[curPaperQuestion.ID]
                notes?.remove(note)
                rv_my_note.adapter?.notifyDataSetChanged()
                if (ListUtil.isEmpty(notes)) {
                    tv_my_note.visibility = View.GONE
                }
            }
        }
    }

}
