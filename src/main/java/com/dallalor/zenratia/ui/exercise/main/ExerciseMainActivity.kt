package com.dallalor.zenratia.ui.exercise.main

import android.annotation.SuppressLint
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
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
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
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.chatAI
import com.dallalor.zenratia.data.disablePaperWaterMark
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.AliOssBean
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.entity.req.ReqExercisesWorkBean
import com.dallalor.zenratia.net.uploader.FileUploadManager
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.ImageAdapter
import com.dallalor.zenratia.ui.ImagePostionAdapter
import com.dallalor.zenratia.ui.ai.AiChatBottomActivity
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.exercise.adapter.ExerciseAnswerOptionAdapter
import com.dallalor.zenratia.ui.exercise.data.ExerciseCountBean
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.report.ExerciseReportActivity
import com.dallalor.zenratia.ui.exercise.sheet.ExerciseCardSheetDialog
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.notes.ExerciseNotesActivity
import com.dallalor.zenratia.ui.paper.AnswerOptionBean
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.ui.paper.main.ExerciseFeedbackActivity
import com.dallalor.zenratia.ui.paper.main.ExerciseNoteAdapter
import com.dallalor.zenratia.ui.paper.main.PaperShareDialog
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.ExerciseSPUtil
import com.dallalor.zenratia.util.TextImgUrlUtils
import com.dallalor.zenratia.viewmodel.EBankViewModel
import com.dallalor.zenratia.viewmodel.ExerciseViewModel
import com.dallalor.zenratia.viewmodel.HomeWorkViewModel
import com.dallalor.zenratia.viewmodel.PaperViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import com.dallalor.zenratia.widget.MoveLinearLayout
import com.dallalor.zenratia.widget.SingleViewPager
import com.dallalor.zenratia.widget.WaterMarkBg
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.language.LanguageConfig
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.File
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_exercise_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description 作业考测通用页面
 */
class ExerciseMainActivity : SelectImageBaseActivity(), TextWatcher {

    /**
     * Holds the lists handed to start(), because only param travels in the Intent extra; initData
     * copies them into smAnswerList, smPaperArrList and mPaperArrList, and onDestroy sets both to
     * null. lastTime is shared by every launch that goes through start().
     */
    companion object {
        private var sAnswerList: ArrayList<PaperAnswerBean>? = null
        private var sPaperArrList: ArrayList<ExerciseIntro>? = null
        var lastTime: Long = 0
        const val UPDATE_IMAGE_STATUS = 1
        const val MSG_WAHT_RESET_SUBMIT_PAPER_STATUS = 2

        /**
         * Refuses to launch while offline, and drops a call arriving within 800 ms of the previous
         * accepted one: with lastTime 10000 and now 10500 the gap is 500, so nothing starts.
         * Math.abs makes a clock set backwards count as a small gap too. The list arguments are
         * written to the companion fields before startActivity so the new instance finds them in
         * initData.
         */
        fun start(context: Context, param: ExerciseMainParamBean, aAnswerList: ArrayList<PaperAnswerBean>? = null, aPaperArrList: ArrayList<ExerciseIntro>? = null) {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                return
            }
            val now = System.currentTimeMillis()
            if (Math.abs(now - lastTime) < 800) {
                LogUtil.writeDebug("太快误操作了")
                return
            }
            lastTime = now
            sAnswerList = aAnswerList
            sPaperArrList = aPaperArrList
            val intent = Intent(context, ExerciseMainActivity::class.java)
            intent.putExtra("arg", param)
            context.startActivity(intent)
        }
    }

    /**
     * Created in initData; it drives the once-a-second image upload refresh and the delayed reset
     * of submitPaperIng, and onDestroy removes all of its pending messages.
     */
    lateinit var mHandler: Handler
    private var audioTimer: CountDownTimer? = null//音频计时器
    lateinit var param: ExerciseMainParamBean

    //试卷实体
    var mPaperInfo: PaperQuestionInfo? = null

    /**
     * The last* fields remember what the subject web views, the audio bar and the stem view
     * currently show, so fillData reloads them only when the next question brings different
     * content.
     */
    private var lastSubject: String? = null//试题主题材料
    private var lastStem: String? = null//试题题干
    private var lastAudioUrl: String? = null//试题音频
    /**
     * Ordered question queue indexed by curIndex; wherever this class builds it, the last entry
     * gets isLast = true.
     */
    var mPaperArrList: ArrayList<ExerciseIntro>? = null//试题队列

    lateinit var jsCallbackQuestion: AppJsCallback
    lateinit var jsCallbackSubject: AppJsCallback
    lateinit var imageDatas: ArrayList<ImageBean>
    lateinit var imageAdapter: ImageAdapter
    lateinit var myNoteAdapter: ExerciseNoteAdapter
    lateinit var otherNoteAdapter: ExerciseNoteAdapter
    lateinit var optionAdapter: ExerciseAnswerOptionAdapter
    /**
     * Taken from curExIntro.exItem, and only when that item is present; methods that can run
     * before the first question arrives test isInitialized first.
     */
    lateinit var curPaperQuestion: ExerciseItemBean//当前题
    lateinit var curExIntro: ExerciseIntro
    lateinit var sbCount: StringBuilder
    private var ll_teacher_comment_container: ViewGroup? = null
    /**
     * True from tryUploadPic until the chain in uploadPic stops or the signature request fails;
     * submitEx refuses a subjective answer while it is set, and fillData clears it on each
     * rendered question.
     */
    var uploading = false//是否正在上传图片
    /**
     * Number of leading entries in imageDatas that already have a server URL, and also the index
     * uploadPic works on next: with three images and countSuccess 1, imageDatas[1] is uploaded
     * next.
     */
    var countSuccess = 0
    /**
     * Number of real images (add tile excluded) in the current selection, set in onActivityResult;
     * submitEx waits while countSuccess is below it.
     */
    var imgCount = 0 //保存的话，图片上传的结果计数
    /**
     * Read by uploadPic with an image's compressPath as key; a hit reuses the stored URL and skips
     * the upload.
     */
    val pathUrlMap = HashMap<String, String>()//保存的图片对应服务器地址
    var seekbarDrag: Boolean = false    //拖动中

    /**
     * onClick also uses 4 for paused. stopAudio puts the value back to 0, so after a completion or
     * error the 2 or 3 is replaced by 0.
     */
    var audioStatus: Int = 0 // 0 停止 1 播放中 2 播放完成 3 播放出错
    var audioDuration: Int = 0
    private var timeDF: DecimalFormat? = null
    private val paperViewModel: PaperViewModel by lazy {
        ViewModelProvider(this).get(PaperViewModel::class.java)
    }

    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }
    private val eBankViewModel: EBankViewModel by lazy {
        ViewModelProvider(this).get(EBankViewModel::class.java)
    }
    private val exerciseViewModel: ExerciseViewModel by lazy {
        ViewModelProvider(this).get(ExerciseViewModel::class.java)
    }

    private val homeWorkViewModel: HomeWorkViewModel by lazy {
        ViewModelProvider(this).get(HomeWorkViewModel::class.java)
    }

    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder
    var mediaPlayer: MediaPlayer? = null
    /**
     * 0 is the answering mode with a per-question submit button and a paper submit button; any
     * other value hides them and turns on analysis and notes.
     */
    var doType: Int = 0  //答题类型
    /**
     * True when the current question holds input not yet sent; it enables the next button and
     * decides in submitEx whether an answer is built or the question just changes.
     */
    var answerChange: Boolean = false  //回答内容是否有改变
    private var collectExerciseChange: Boolean = false //是否有收藏或取消收藏
    /**
     * Set while a flow ID request is in flight so getStudyFlowID does not send a second one.
     */
    private var reqFlowID: Boolean = false        //是否成功请求云测评返回的 flow_id
    /**
     * Allows one automatic retry: the error observer retries while the count is below 1, so a
     * second failure ends the retries.
     */
    private var tryReqFlowIDCount: Int = 0        //重试获取云测评返回的 flow_id
    /**
     * Taken once from server time when the first question renders in answering mode, and taken
     * again in onResume.
     */
    var startRecordTime: Long = 0    //开始录音时间

    var isCloseTipSubmitPaper: Boolean = false     //点击关闭试卷弹出框
    private var rv_grid_teacher_comment: RecyclerView? = null
    private var web_view_teacher_comment: WebView? = null
    private var mCardSheetDialog: ExerciseCardSheetDialog? = null
    /**
     * Set once any answer has been sent (or stored in trial mode), or when earlier answers show
     * the paper was handed in before; it gates submitPaper, the report and the event posted in
     * onDestroy.
     */
    var hasSubmitted: Boolean = false//是否已经提交
    /**
     * Keeps ExerciseReportActivity from being started more than once by this screen.
     */
    var hasShowedReport: Boolean = false//是否显示过试卷报告

    /**
     * Server time when the current question was rendered; submitEx turns the difference into
     * answer.period.
     */
    private var doPaperStartTime: Long = 0//答题开始时间

    /**
     * Set by submitHomeWork and cleared by the class work observers, by a failed answer
     * submission, or by a delayed handler message as a fallback.
     */
    var submitPaperIng: Boolean = false
    /**
     * While true, a successful answer submission leads to submitPaper instead of moving on, and
     * submitEx stays on the current question.
     */
    var wantSubmitPaper: Boolean = false//点击了交卷允许播放音频或者停止播放


    /**
     * Turned on in initData whenever doType is not 0.
     */
    var showNote: Boolean = false//显示精析
    /**
     * Starts at -1 so the first nextEx shows index 0; jumps set it to the target minus one because
     * nextEx adds one.
     */
    var curIndex = -1
    var sb = StringBuilder()
    var attachs: ArrayList<String>? = null
    /**
     * The user's own notes per exercise ID, kept for questions no longer shown so that returning
     * to one reuses them.
     */
    val myNotesMap =
        HashMap<String, ArrayList<ExerciseNoteBean>>()

    /**
     * First page of featured notes per exercise ID; later pages are only appended to the adapter.
     */
    val otherNotesMap =
        HashMap<String, ArrayList<ExerciseNoteBean>>()
    /**
     * Upper limit of images per subjective answer; it also decides whether the "empty_add" tile is
     * appended.
     */
    val MAX_NUMBER: Int = 6
    var smPaperArrList: ArrayList<ExerciseIntro>? = null//试题队列
    /**
     * Starts as the list passed to start() and is replaced when myAnswersLiveData delivers;
     * getAnswer searches it.
     */
    var smAnswerList: ArrayList<PaperAnswerBean>? = null

    var autoNextEx: Boolean = true
    var fontSize: Int = 15
    /**
     * Set from the pager's scroll callback; any non-zero value swallows touches in
     * dispatchTouchEvent and makes clickOption and the next button do nothing.
     */
    var mScrollType: Int = 0//滚动类型 0 单个 1整套
    /**
     * Pages of featured notes loaded for the current question; fillData resets it to 0, and
     * load-more is enabled only once it is above 0.
     */
    private var currentPage: Int = 0
    /**
     * False for the note entry, which hides the correct/wrong seal and the user's own answer.
     */
    private var showAnswerStatus: Boolean = true
    /**
     * -1 makes the first question set the type label; afterwards the label changes only when the
     * type does.
     */
    private var lastQuestionType = -1

    /**
     * Index of a question being fetched before it can be shown, or -1 when none; showCurExercise
     * and the paper detail observer read it.
     */
    private var wantPosition: Int = -1

    override fun getLayoutResId(): Int = R.layout.activity_exercise_main

    /**
     * When restored with saved state, the screen finishes itself after super.onCreate instead of
     * rebuilding the session.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            finish()
        }
    }

    /**
     * Reads param, sets the title per doType and serviceType, builds the question queue when it
     * can, switches the bottom buttons for the mode, then starts loading. initImage runs before
     * refreshData because a question already in memory is rendered at once and updateAnswer uses
     * imageAdapter.
     */
    override fun initData() {
        super.initData()
        jsCallbackSubject = AppJsCallback(mThis, findViewById<WebView>(R.id.web_view_subject))
        jsCallbackQuestion = AppJsCallback(mThis, findViewById<WebView>(R.id.web_view_question))
        ExerciseUtil.setExerciseWebImgClick(findViewById<WebView>(R.id.web_view_subject), jsCallbackSubject)
        ExerciseUtil.setExerciseWebImgClick(findViewById<WebView>(R.id.web_view_question), jsCallbackQuestion)
        // UPDATE_IMAGE_STATUS redraws the image grid and re-posts itself each second while any
        // image has uploadIng 1; MSG_WAHT_RESET_SUBMIT_PAPER_STATUS only clears submitPaperIng.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    UPDATE_IMAGE_STATUS -> {
                        imageAdapter.notifyDataSetChanged()
                        var ingCount = 0
                        for (imageBean in imageDatas) {
                            if (imageBean.uploadIng == 1) {
                                ingCount++
                            }
                        }
                        // Keep refreshing while any image is still uploading
                        if (ingCount > 0) {
                            mHandler.sendEmptyMessageDelayed(UPDATE_IMAGE_STATUS, 1000)
                        }
                    }
                    MSG_WAHT_RESET_SUBMIT_PAPER_STATUS -> {
                        LogUtil.writeDebug("自动还原试卷提交状态")
                        submitPaperIng = false
                    }
                }
            }
        }
        param = intent.getSerializableExtra("arg") as ExerciseMainParamBean
        doType = param.doType
        if (doType == 1) {
            when (param.serviceType) {
                ExerciseMainParamBean.serviceTypeExercise -> {
                    if (param.analysisType == 0) {
                        findViewById<TextView>(R.id.tv_act_title).text = "错题解析"
                    } else {
                        findViewById<TextView>(R.id.tv_act_title).text = "查看解析"
                    }
                }
                ExerciseMainParamBean.serviceTypeFromNote -> {
                    findViewById<TextView>(R.id.tv_act_title).text = "查看习题"
                    showAnswerStatus = false
                }
                else -> {
                    findViewById<TextView>(R.id.tv_act_title).text = "查看解析"
                }
            }
        } else {
            when (param.serviceType) {
                ExerciseMainParamBean.serviceTypeClassWork -> {
                    // Class work resumes at the index onDestroy saved under "paperFlowID" plus the
                    // paper flow ID.
                    val key = "paperFlowID" + param.paperFlowID
                    val gotoIndex = ExerciseSPUtil.getInteger(key)
                    param.gotoIndex = gotoIndex
                    findViewById<TextView>(R.id.tv_act_title).text = "习题作业"
                }
                ExerciseMainParamBean.serviceTypeMistake -> {
                    findViewById<TextView>(R.id.tv_act_title).text = "错题训练"
                }
                ExerciseMainParamBean.serviceTypeProdPaper -> {
                    // Product papers resume the same way, from the same key format, but keep the
                    // layout's title.
                    val key = "paperFlowID" + param.paperFlowID
                    val gotoIndex = ExerciseSPUtil.getInteger(key)
                    param.gotoIndex = gotoIndex
                }
                ExerciseMainParamBean.serviceTypeExercise -> {
                    when (param.studyType) {
                        ExerciseMainParamBean.studyTypeRandom -> findViewById<TextView>(R.id.tv_act_title).text = "随机刷题"
                        ExerciseMainParamBean.studyTypeChapter -> findViewById<TextView>(R.id.tv_act_title).text = "章节训练"
                        ExerciseMainParamBean.studyTypePattern -> findViewById<TextView>(R.id.tv_act_title).text = "题型训练"
                        else -> findViewById<TextView>(R.id.tv_act_title).text = "试题"
                    }
                }
                ExerciseMainParamBean.serviceTypeFromCollect -> {
                    findViewById<TextView>(R.id.tv_act_title).text = param.subjectName
                }
            }
        }
        // Trial answering overrides any title chosen above.
        if (param.tryDo == 1 && param.doType == 0) {
            findViewById<TextView>(R.id.tv_act_title).text = "试题练习"
        }
        smAnswerList = sAnswerList
        smPaperArrList = sPaperArrList
        // With no list from start() and no paperMold, the queue is built from param.exerciseIDs,
        // each intro taking its beforeAnswer from smAnswerList; with paperMold set, the paper
        // detail observer builds the queue later and mPaperArrList stays null until then.
        if (sPaperArrList == null) {
            if (param.paperMold.isNullOrEmpty()) {
                mPaperArrList = ArrayList()
                param.exerciseIDs?.forEach {
                    val st = ExerciseIntro()
                    st.exerciseID = it
                    st.beforeAnswer = getAnswer(it)
                    mPaperArrList?.add(st)
                }
                if (!mPaperArrList.isNullOrEmpty()) {
                    mPaperArrList!!.last().isLast = true
                }
            }
        } else {
            mPaperArrList = sPaperArrList
        }
        findViewById<ImageView>(R.id.iv_act_title_right).setOnClickListener(this)
        // In answering mode the next button starts disabled with the submit label; updateSubmitBtn
        // enables it once answerChange is true.
        if (0 == doType) {
            findViewById<TextView>(R.id.tv_share).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_pre).visibility = View.GONE
            findViewById<TextView>(R.id.tv_next).text = "提交本题答案"
            findViewById<TextView>(R.id.tv_next).isEnabled = false
            findViewById<ImageView>(R.id.iv_act_title_right).visibility = View.GONE
            findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
            findViewById<TextView>(R.id.tv_share).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_act_title_right).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_act_title_right).setImageResource(R.drawable.icon_exercise_share)
            showNote = true
            findViewById<TextView>(R.id.tv_pre).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.tv_next)).isEnabled = true
        }
        if (showNote) {
            findViewById<LinearLayout>(R.id.ll_note_container).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_note_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_note).visibility = View.GONE
        }
        // Covers rl_container with the loading, empty and error states the observers switch
        // between.
        loadPageHolder = LoadPageHolder(findViewById<RelativeLayout>(R.id.rl_container), arrayOf<View>())
        loadPageHolder!!.setBackgroundClickEnable(false, true)
        myNoteAdapter = ExerciseNoteAdapter()
        otherNoteAdapter = ExerciseNoteAdapter()
        // Note lists and their like buttons are wired only when notes are shown; a like goes to
        // likeExerciseNotes, and onEvent redraws both lists on "like_exercise_note".
        if (showNote) {
            findViewById<RecyclerView>(R.id.rv_other_note).adapter = otherNoteAdapter
            findViewById<RecyclerView>(R.id.rv_my_note).adapter = myNoteAdapter
            myNoteAdapter.setOnItemChildClickListener { _, _, position ->
                noteItemChildClick(myNoteAdapter.getItem(position))
            }
            myNoteAdapter.addChildClickViewIds(com.zenratia.A6072114656807.R.id.iv_like)
            otherNoteAdapter.setOnItemChildClickListener { _, _, position ->
                noteItemChildClick(otherNoteAdapter.getItem(position))
            }
            otherNoteAdapter.addChildClickViewIds(com.zenratia.A6072114656807.R.id.iv_like)
        }
        initImage()
        addWaterMark()
        refreshData()
        setLayoutParams()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        // Opened from a note, the screen is view-only: the bottom bar and its shadow go, and the
        // empty-exercise label loses its bottom margin.
        if (ExerciseMainParamBean.serviceTypeFromNote == param.serviceType) {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
            findViewById<View>(R.id.view_shadow).visibility = View.GONE
            val params = findViewById<TextView>(R.id.tv_empty_exercise).layoutParams
            if (params is ViewGroup.MarginLayoutParams) {
                params.bottomMargin = 0
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        }
        // Answers fetched here arrive in myAnswersLiveData and are merged by mergeQuestionAnswer
        // whenever they come.
        reqMyAnswer()
        // Swipe gestures depend on the queue size, so they are bound again whenever the mistake
        // list or the paper detail replaces the queue.
        bindGestureEvent()
    }

    /**
     * In answering mode the editable adapter is attached to rv_grid; in view mode rv_grid_answer
     * only gets its layout manager here and its adapter later from showImageAdapter. Pads use six
     * columns, phones three.
     */
    private fun initImage() {
        sbCount = StringBuilder()
        imageDatas = ArrayList()
        imageAdapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun clickPic(bean: ImageBean) {
                // "empty_add" marks the add tile rather than an image; tapping it goes through the
                // base class permission dialog.
                if (bean.localPath == "empty_add") {
                    // 站位图+ 需要拉起选择图片页面
                    showDialogRequestImagePermissions("\u9700\u8981\u83b7\u53d6\u4f60\u7684\u5b58\u50a8\u548c\u76f8\u673a\u6743\u9650\uff0c\u7528\u4ee5\u62cd\u6444\u6216\u9009\u62e9\u76f8\u518c\u56fe\u4f5c\u4e3a\u7b54\u9898\u5185\u5bb9")
                } else {
                    // 点击图片开始预览
                    showLargeImage(bean)
                }
            }

            override fun delPic(bean: ImageBean) {
                // Removing an image inside the uploaded prefix shrinks countSuccess so it still
                // counts leading uploaded entries: with countSuccess 3, deleting index 1 gives 2,
                // while deleting index 4 leaves 3.
                val delIndex = imageDatas.indexOf(bean)
                imageDatas.remove(bean) // 删除之后刷新并增加站位图片到最后
                if (delIndex in 0 until countSuccess) {
                    countSuccess--
                }
                changePicCount()
                // The removed server URL is also dropped from attachs, which selectPic uses to cap
                // further selections.
                if (!attachs.isNullOrEmpty() && (bean.fileUrl?.length ?: 0) > 0) {
                    attachs?.remove(bean.fileUrl)
                }
                // A full list of six images carries no add tile, so one is appended after a
                // deletion.
                val hasAddIcon = (imageDatas.isNotEmpty()
                        && imageDatas.last().localPath == "empty_add")
                imgCount--
                if (!hasAddIcon) {
                    val defaultBean = ImageBean()
                    defaultBean.localPath = "empty_add"
                    imageDatas.add(defaultBean)
                }
                imageAdapter.notifyDataSetChanged()
                // Marking a change lets updateSubmitBtn re-check whether any text or image is
                // left.
                answerChange = true
                updateSubmitBtn()
            }
        }, doType == 0)
        imageAdapter.data = imageDatas
        // Pads show six images per row, phones three; the same split is used for the answer and
        // comment grids.
        val col = if (AppUtil.isFitPadUI()) 6 else 3

        if (doType == 0) {
            findViewById<RecyclerView>(R.id.rv_grid).adapter = imageAdapter
            findViewById<RecyclerView>(R.id.rv_grid).layoutManager = GridLayoutManager(mThis, col)
        } else {
            findViewById<RecyclerView>(R.id.rv_grid_answer).layoutManager = GridLayoutManager(mThis, col)
        }
    }


    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_note).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pre).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_feedback_err).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_content_container).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_audio).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_card).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<EditText>(R.id.et_answer).addTextChangedListener(this)
        findViewById<RelativeLayout>(R.id.rl_tip_submit_paper).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_collect_exercise).setOnClickListener(this)
        if(chatAI) {
            findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry).setOnClickListener(this)
        }
        // While dragging, seekbarDrag stops handleAudioTime from moving the thumb; on release the
        // player seeks to the thumb, whose max is the duration in milliseconds set in onPrepared.
        findViewById<AppCompatSeekBar>(R.id.seek_bar_audio).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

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
        // 上拉加载
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            // Asks for the page after the last loaded one for the current question; the notes
            // observer appends it.
            paperViewModel.getFeaturedExerciseNotes(
                curPaperQuestion.ID,
                currentPage + 1
            )
        }
        netDataObserver()
    }


    private fun bindGestureEvent() {
        // Swipes are enabled only for queues of more than one question. A swipe goes through
        // submitEx with answerType 0, so a changed answer is submitted before the question
        // changes.
        if (mPaperArrList != null) {
            if (mPaperArrList!!.size > 1) {
                findViewById<SingleViewPager>(R.id.paper_move_pager).enableGesture = true
                findViewById<SingleViewPager>(R.id.paper_move_pager).enableMove = true
                findViewById<SingleViewPager>(R.id.paper_move_pager)
                    .setMoveGestureListener(object : SingleViewPager.MoveGestureListener {
                        override fun changePage(type: Int) {
                            // type -1 is a swipe toward the previous question and 1 toward the
                            // next; at either end a toast is shown instead.
                            if (type == -1) { // 上一个

                                if (curIndex == 0) {
                                    ToastUtil.showToastShort("\u5df2\u7ecf\u662f\u7b2c\u4e00\u9898\u5566!")

                                } else {
                                    submitEx(true, 0)
                                }
                            } else if (type == 1) { // 下一个
                                if (curExIntro.isLast) {
                                    ToastUtil.showToastShort("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u9898\u5566!")
                                } else {
                                    submitEx(false, 0)
                                }
                            }
                        }

                        // Records the pager's scroll state; see mScrollType.
                        override fun onScrollChange(type: Int) {
                            mScrollType = type
                        }
                    })
            } else {
                findViewById<SingleViewPager>(R.id.paper_move_pager).enableGesture = false
                findViewById<SingleViewPager>(R.id.paper_move_pager).enableMove = false
            }
        }
    }

    // 绑定网络数据并显示当前试题
    private fun showCurExercise() {
        // With no pending jump, only the first load renders anything: gotoIndex 3 in a ten-item
        // queue sets curIndex 2, and nextEx shows index 3. With a pending jump, tryGotoPosition
        // runs with reqNet true, so an item still without data shows the missing-data message
        // instead of being requested again.
        if (wantPosition < 0) {
            if (!::curPaperQuestion.isInitialized) {
                if (param.gotoIndex > 0 && param.gotoIndex < mPaperArrList!!.size) {
                    curIndex = param.gotoIndex - 1
                }
                showExerciseView()
            }
        } else {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            findViewById<TextView>(R.id.tv_question_total).text = mPaperArrList?.size.toString()
            tryGotoPosition(wantPosition, true)
        }
    }

    private fun netDataObserver() {
        // A failed single exercise fetch still calls showCurExercise so the pending jump ends in
        // the missing-data message; a failed paper detail shows the error page.
        eBankViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "getEBankExercise" -> {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    showCurExercise()
                }
                "getPaperDetail" -> {
                    showEmptyOrError(loadPageHolder, it)
                }
            }
        }
        // Preloaded exercises are attached to their intro and given the saved answer
        eBankViewModel.preLoadExerciseLiveData.observe(this) { info ->
            if (param.serviceType == ExerciseMainParamBean.serviceTypeFromCollect) {
                info.isCollection = 1
            }
            // Only intros still without an item are filled; the answer from smAnswerList wins, and
            // beforeAnswer is the fallback.
            val ei = getQuestion(info.ID)
            if (ei?.exItem == null) {
                ei?.exItem = info
                getAnswer(info.ID)?.let { answer -> info.answer = answer }
                if (info.answer == null) {
                    info.answer = ei?.beforeAnswer
                }
            }
        }
        eBankViewModel.eBankExerciseLiveData.observe(this) { info ->
            if (param.serviceType == ExerciseMainParamBean.serviceTypeFromCollect) {
                info.isCollection = 1
            }
            // Every intro with a matching ID and no item receives the fetched exercise, so
            // duplicate IDs in the queue share one object.
            mPaperArrList?.let { lists ->
                for (ei in lists) {
                    if (ei.exItem == null) {
                        if (info.ID == ei.exerciseID) {
                            ei.exItem = info
                            getAnswer(info.ID)?.let { answer -> info.answer = answer }
                            if (info.answer == null) {
                                info.answer = ei.beforeAnswer
                            }
                        }
                    }
                }
            }
            // Rendering comes after the attach loop so the pending target is found loaded.
            showCurExercise()
        }
        paperViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "getFeaturedExerciseNotes" -> findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                "getStudyFlowID" -> {
                    // Clearing reqFlowID lets getStudyFlowID send again.
                    reqFlowID = false
                    if (tryReqFlowIDCount < 1) {
                        tryReqFlowIDCount += 1
                        getStudyFlowID()
                    }
                }
                "getMyAnswers" -> {

                }
            }
        }
        // Results for a question the user has left are dropped by comparing exerciseID with
        // curPaperQuestion.ID. Page 1 replaces the cache and sets currentPage to 1; later pages
        // increment currentPage and are appended. hasMore compares the adapter size with total: 20
        // loaded out of 45 keeps load-more on.
        paperViewModel.otherNotesLiveData.observe(this) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            it?.let { pn ->
                pn.data?.let { notes ->
                    if (!notes.isEmpty()) {
                        val exerciseID = notes[0].exerciseID
                        if (exerciseID == curPaperQuestion.ID) {
                            if (pn.currentPage == 1) {
                                var tmpList = ArrayList<ExerciseNoteBean>()
                                tmpList.addAll(notes)
                                otherNotesMap.put(exerciseID, tmpList)
                                currentPage = 1
                            } else {
                                currentPage++
                            }
                            fillNote(notes, false, pn.currentPage != 1)
                            var hasMore = otherNoteAdapter.data.size < pn.total
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(!hasMore)
                            handleAnswerContainer()
                        }
                    }
                }
            }
        }
        // Notes are cached under their exercise ID even after the user moved on; only the current
        // question's list is drawn.
        paperViewModel.myNotesLiveData.observe(this) { ls ->
            ls?.let { notes ->
                if (!notes.isEmpty()) {
                    var exerciseID = notes[0].exerciseID
                    myNotesMap.put(exerciseID, notes)
                    if (exerciseID == curPaperQuestion.ID) {
                        fillNote(notes, true)
                    }
                }
            }
        }
        // Stored on the item, so a later visit skips the request, since fillData asks only while
        // extraInfo is null.
        exerciseViewModel.exerciseExtraInfoLiveData.observe(this) { eei ->
            eei?.let { extra ->
                var exerciseID = extra.exerciseID
                getQuestion(exerciseID)?.let { ei ->
                    ei.exItem?.let { ex -> ex.extraInfo = extra }
                    if (extra.exerciseID == curPaperQuestion.ID) {
                        updateErrPercentView()
                    }
                }
            }
        }
        // A fresh signature resumes the upload chain at the first image not yet uploaded.
        productsViewModel.aliossSignLiveData.observe(this) {
            uploadPic(countSuccess)
        }
        // Clearing uploading lets submitEx restart the upload with tryUploadPic on the next
        // attempt.
        productsViewModel.errorLiveData.observe(this) { bean ->
            if (bean.type.equals("getAliossSignature")) {
                uploading = false
            }
        }
        // After a failed answer submission, a queued tmpAnswer re-enables the submit button so the
        // answer can be sent again.
        exerciseViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "submitExerciseAnswer" -> {
                    submitPaperIng = false
                    dismissProgressDialog()
                    if (curExIntro.tmpAnswer != null) {
                        answerChange = true
                        updateSubmitBtn()
                    }
                }
                "getMistakeExercise" -> {
                    showEmptyOrError(loadPageHolder, it)
                }
                "submitMistakeExercise" -> {
                    dismissProgressDialog()
                }
            }
        }
        // After a successful answer a pending paper submission goes ahead. Otherwise, for plain
        // exercises, answering everything submits the paper, and answering the last question in
        // answering mode with others undone opens the answer sheet.
        exerciseViewModel.exerciseSubmittedLiveData.observe(this) { ei ->
            dismissProgressDialog()
            if (wantSubmitPaper) {
                submitPaper()
                wantSubmitPaper = false
            } else {
                if (param.serviceType == ExerciseMainParamBean.serviceTypeExercise) {
                    val cn = ExerciseUtil.computeNumber(mPaperArrList)
                    if (cn.allCount == cn.doneCount) {
                        submitPaper()
                    } else {
                        if (doType == 0 && ei.isLast && curIndex == (mPaperArrList!!.size - 1)) {
                            gotoAnswerSheet()
                        } else {
                            mCardSheetDialog?.notifyDataChanged()
                        }
                    }
                }
            }
        }
        // A mistake list replaces the queue, marks its last entry, rebinds swipes and fetches the
        // first exercise; an empty list shows the empty page, and so does a null one through the
        // lambda invoked after the elvis operator.
        exerciseViewModel.mistakesIntroListLiveData.observe(this) { list ->
            list?.let { exs ->
                if (!exs.isEmpty()) {
                    mPaperArrList = exs
                    exs.last().isLast = true
                    bindGestureEvent()
                    var exerciseID = exs[0].exerciseID
                    getEBankExercise(exerciseID)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
            } ?: {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }()
        }
        exerciseViewModel.mistakeSubmittedLiveData.observe(this) {
            dismissProgressDialog()
        }
        //作业--作业试卷提交成功
        if (param.serviceType == ExerciseMainParamBean.serviceTypeClassWork) {
            // Registered only for class work, the one type that submitPaper sends through
            // submitHomeWork.
            homeWorkViewModel.errorLiveData.observe(this) { bean ->
                if (bean.type.equals("submitExercisesWork")) {
                    dismissProgressDialog()
                    submitPaperIng = false
                }
            }
            homeWorkViewModel.submitExerciseWorkLiveData.observe(this) {
                submitPaperIng = false
                dismissProgressDialog()
                ToastUtil.showToastShort("提交成功")
                // When analysis may be viewed, the screen relaunches itself in view mode with the
                // current queue passed through start(), then this instance finishes.
                if (param.seeAnalyzeStatus == 1) {
                    param.doType = 1
                    param.isContinue = false
                    start(mThis, param, null, mPaperArrList)
                }
                finish()
            }
        }
        // The paper detail is flattened: every question of every structure group becomes an intro
        // carrying its item and any saved answer, in group order, and each group also keeps its
        // own intro list. mPaperInfo is kept only for papers with more than one group.
        var pm = param.paperMold
        if (pm != null && pm.length > 0) {
            eBankViewModel.paperQuestionInfoLiveData.observe(this) {
                if (it != null) {
                    it?.structure?.let { pms ->
                        if (!pms.isEmpty()) {

                            mPaperArrList = ArrayList();
                            for (pm in pms) {
                                if (pm.questions != null && !pm.questions.isEmpty()) {
                                    pm.exerciseIntros = ArrayList();
                                    pm?.questions?.forEach {
                                        var ei = ExerciseIntro();
                                        ei.exerciseID = it.ID;
                                        getAnswer(it.ID)?.let { tmp ->
                                            ei.beforeAnswer = tmp;
                                            it.answer = tmp
                                        }
                                        ei.exItem = it;
                                        mPaperArrList?.add(ei);
                                        pm.exerciseIntros.add(ei);
                                    }
                                }
                            }
                            if (pms.size > 1) {
                                mPaperInfo = it;
                            }
                        }
                    }
                }
                val paperList = mPaperArrList
                if (paperList != null && !paperList.isEmpty()) {
                    // Questions get 1-based index values in queue order.
                    var index = 1;
                    for (ei in paperList) {
                        ei?.index = index;
                        index += 1;
                    }
                    // wantPosition 3 in a ten-question paper sets curIndex 2, so nextEx shows
                    // index 3.
                    if (wantPosition > 0 && wantPosition < mPaperArrList!!.size) {
                        curIndex = wantPosition - 1;
                    }
                    mPaperArrList?.let { mpal ->
                        if (!mpal.isEmpty()) {
                            mpal.last().isLast = true;
                        }
                    }
                    showExerciseView()
                } else {
                    mPaperInfo = null;
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY);
                }

                // Rebinding here turns swipes on or off for the new queue size.
                bindGestureEvent()

            }
        }
        // The flow ID is written into param, where submitEx reads it for each answer.
        paperViewModel.studyFlowIDLiveData.observe(this) { id ->
            reqFlowID = false
            param.flowID = id
        }
        paperViewModel.myAnswersLiveData.observe(this) { ls ->
            smAnswerList = ls
            mergeQuestionAnswer()
        }
        //收藏与取消收藏
        userViewModel.errorLiveData.observe(this) {

        }
        // Collection state 1 means collected; a removal writes 2, and updateCollectView treats any
        // value other than 1 as not collected.
        userViewModel.delCollectLiveData.observe(this) { exId ->
            getQuestion(exId)?.exItem?.let { exItem ->
                exItem.isCollection = 2
            }
            updateCollectView()
            ToastUtil.showToastShort("取消成功")
        }
        userViewModel.collectLiveData.observe(this) { exId ->
            getQuestion(exId)?.exItem?.let { exItem ->
                exItem.isCollection = 1
            }
            updateCollectView()
            ToastUtil.showToastShort("收藏成功")
        }
        userViewModel.collectStatusLiveData.observe(this) {
            it?.let { cs ->
                getQuestion(cs.id)?.exItem?.let { exis ->
                    exis.isCollection = cs.collectStatus
                }
                updateCollectView()
            }
        }
    }

    /**
     * Advances from curIndex, so callers set curIndex to the target minus one first. It also shows
     * the class work submit tip until that is closed, and sets up the AI entry while it is still
     * hidden.
     */
    private fun showExerciseView() {

        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        findViewById<TextView>(R.id.tv_question_total).text = mPaperArrList?.size.toString()

        nextEx()

        if (param.tryDo == 0 && doType == 0 && param.serviceType == ExerciseMainParamBean.serviceTypeClassWork && !isCloseTipSubmitPaper) {
            findViewById<RelativeLayout>(R.id.rl_tip_submit_paper).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_tip_submit_paper).visibility = View.GONE
        }

        if (findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry).visibility == View.GONE && chatAI) {
            AppUtil.initAiChatEntry(findViewById<LottieAnimationView>(R.id.lav_ai_chat_entry))
        }

    }

    /**
     * Shows the loading state; the result comes back through eBankExerciseLiveData or the eBank
     * error observer.
     */
    private fun getEBankExercise(exerciseID: String) {

        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)

        eBankViewModel.getEBankExercise(exerciseID)

    }

    private fun reqMyAnswer() {

        // Earlier answers are fetched only for a non-trial session with a paper flow ID. Plain
        // exercises ask only when continuing chapter study with nothing passed in. Service types
        // numerically above serviceTypeExercise, collections excepted, ask when continuing in
        // answering mode, or in view mode when nothing was passed in.
        if (param.paperFlowID != null && param.paperFlowID.isNotEmpty() && param.tryDo == 0) {
            if (param.serviceType == ExerciseMainParamBean.serviceTypeExercise) {
                if (param.isContinue && param.studyType == ExerciseMainParamBean.studyTypeChapter) {
                    if (smAnswerList.isNullOrEmpty() && smPaperArrList.isNullOrEmpty()) {
                        paperViewModel.getMyAnswers(param.paperFlowID)
                    }

                }
            } else if (param.serviceType > ExerciseMainParamBean.serviceTypeExercise && param.serviceType != ExerciseMainParamBean.serviceTypeFromCollect) {

                if (param.doType == 0) {
                    if (param.isContinue) {
                        paperViewModel.getMyAnswers(param.paperFlowID)
                    }
                } else {
                    if (smAnswerList.isNullOrEmpty() && smPaperArrList.isNullOrEmpty()) {
                        paperViewModel.getMyAnswers(param.paperFlowID)
                    }

                }

            }
        }
    }

    /**
     * 获取流水码
     */
    private fun getStudyFlowID() {
        // Only answering, non-trial, non-mistake sessions need a flow ID, and a request goes out
        // only when none is stored and none is in flight.
        if (param.doType == 0 && param.tryDo == 0) {
            if (param.serviceType == ExerciseMainParamBean.serviceTypeMistake) {
                return
            }
            if (param.flowID.isNullOrEmpty() && !reqFlowID) {
                reqFlowID = true
                paperViewModel.getStudyFlowID(
                    param.flowContentID,
                    param.flowContentType
                )
            }
        }
    }

    /**
     * 根据题目ID查找题目
     */
    private fun getQuestion(exerciseID: String): ExerciseIntro? {
        // Linear search returning the first intro with the ID, or null for a missing list or an
        // unknown ID.
        if (mPaperArrList != null) {
            for (intro in mPaperArrList!!) {
                if (intro.exerciseID == exerciseID) {
                    return intro
                }
            }
        }
        return null
    }

    /**
     * 把我的答案合并到题目上
     */
    private fun mergeQuestionAnswer() {
        // For class work and product papers in answering mode, earlier answers mean the paper was
        // handed in before, so hasSubmitted is set and the paper submit button takes its
        // already-submitted branch.
        if (doType == 0 && !smAnswerList.isNullOrEmpty() && (param.serviceType == ExerciseMainParamBean.serviceTypeClassWork || param.serviceType == ExerciseMainParamBean.serviceTypeProdPaper)) {
            hasSubmitted = true
        }
        // Each earlier answer overwrites the intro's beforeAnswer and its item's answer; intros
        // without an item keep it in beforeAnswer until their item arrives. The current question
        // and the answer sheet are then refreshed.
        if (!mPaperArrList.isNullOrEmpty() && !smAnswerList.isNullOrEmpty()) {
            smAnswerList?.forEach {
                val question = getQuestion(it.exerciseID)
                question?.beforeAnswer = it
                question?.exItem?.answer = it
            }
            updateAnswer()
            mCardSheetDialog?.notifyDataChanged()
        }
    }

    /**
     * 查找答案
     */
    private fun getAnswer(exerciseID: String): PaperAnswerBean? {
        // First answer whose exerciseID matches, or null when the list is null, empty or has no
        // match.
        if (smAnswerList?.isNotEmpty() == true) {
            for (i in 0 until smAnswerList!!.size) {
                if (smAnswerList!![i].exerciseID == exerciseID) {
                    return smAnswerList!![i]
                }
            }
        }
        return null

    }

    /**
     * 图片数量
     */
    private fun changePicCount() {
        // Counts entries other than the add tile: two images plus the tile read "2/6 张".
        sbCount.setLength(0)
        var localSize = 0;
        for (imgBean in imageDatas) {
            if (imgBean.localPath != "empty_add") {
                localSize += 1
            }
        }
        sbCount.append(localSize)
            .append("/6 张")
        findViewById<TextView>(R.id.tv_pic_count).text = sbCount.toString()
    }

    /**
     * 显示大图
     */
    private fun showLargeImage(bean: ImageBean) {
        // The server URL is preferred over the local path; an image with neither only shows a
        // toast.
        KeyBoardUtil.hideKeyBoard(this)
        val showImages = ArrayList<String>()
        if (!bean.fileUrl.isNullOrEmpty()) {
            showImages.add(bean.fileUrl!!)
        } else if (!bean.localPath.isNullOrEmpty()) {
            showImages.add(bean.localPath!!)
        }
        if (showImages.isNotEmpty()) {
            ImagePagerActivity.showActivity(this, showImages, 0, true)
        } else {
            ToastUtil.showToastShort("没有图片数据")
        }
    }


    /**
     * Images picked earlier are passed back as the current selection, and the maximum leaves room
     * for uploaded attachments: with two attachs, four more may be chosen. The result returns to
     * onActivityResult with request code 5.
     */
    override fun selectPic() {
        val temp = ArrayList<LocalMedia>()
        for (i in imageDatas) {
            if (i.localMedia != null)
                temp.add(i.localMedia!!)
        }

        val attachsSize = if (attachs.isNullOrEmpty()) 0 else attachs!!.size

        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setLanguage(LanguageConfig.CHINESE)
            .isPreviewImage(false) //不能预览
            .setSelectedData(temp)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .setMaxSelectNum(MAX_NUMBER - attachsSize)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(5)
    }

    override fun refreshData() {
        super.refreshData()

        // A queue passed to start() opens at gotoIndex when it lies in range, else at 0; a loaded
        // item is shown at once, otherwise it is fetched and parked in wantPosition.
        if (smPaperArrList?.isNotEmpty() == true) {
            val position =
                if (param.gotoIndex > 0 && param.gotoIndex < mPaperArrList!!.size) param.gotoIndex else 0
            if (mPaperArrList!![position].exItem != null) {
                curIndex = position - 1
                showExerciseView()
            } else {

                wantPosition = position
                getEBankExercise(mPaperArrList!![position].exerciseID)

            }

        } else {
            // Without a passed queue, the source is chosen from param: the mistake book, a paper
            // by ID, or a list of exercise IDs; none of them gives the empty page.
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            if (param.serviceType == ExerciseMainParamBean.serviceTypeMistake) {
                //错题本
                exerciseViewModel.getMistakeExercise(param.subjectID, param.today)
                return

            }
            if (!param.paperMold.isNullOrEmpty()) {
                wantPosition = param.gotoIndex
                eBankViewModel.getPaperDetail(param.paperID)
            } else if (!param.exerciseIDs.isNullOrEmpty()) {
                var reqPosition = 0
                // An out-of-range gotoIndex falls back to the first ID: with five IDs, gotoIndex 2
                // fetches exerciseIDs[2] and parks 2, while gotoIndex 7 fetches exerciseIDs[0].
                if (param.gotoIndex > 0 && param.gotoIndex < param.exerciseIDs.size) {
                    reqPosition = param.gotoIndex
                    wantPosition = reqPosition
                }
                //多个练习
                getEBankExercise(param.exerciseIDs[reqPosition])
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }
        }

    }

    /**
     * myNote 我的笔记
     */
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    private fun fillNote(
        datas: ArrayList<ExerciseNoteBean>?,
        isMe: Boolean,
        isAppend: Boolean = false
    ) {

        // The user's list replaces the adapter data and unhides its header; featured notes replace
        // or append and hide the empty label. An empty or null list changes nothing.
        if (!datas.isNullOrEmpty()) {
            if (isMe) {
                myNoteAdapter.data = datas
                myNoteAdapter.notifyDataSetChanged()

                findViewById<TextView>(R.id.tv_my_note).visibility = View.VISIBLE
                findViewById<View>(R.id.view_mynote_divider).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_my_note).visibility = View.VISIBLE


            } else {
                findViewById<TextView>(R.id.tv_empty_note).visibility = View.GONE
                if (isAppend) {
                    otherNoteAdapter.addData(datas)
                } else {
                    otherNoteAdapter.data = datas
                }

                otherNoteAdapter.notifyDataSetChanged()
            }
        }
    }

    //当前试题的属性加载
    private fun fillData() {
        // Renders curPaperQuestion into every section; when no question was ever loaded it only
        // shows the missing-data message.
        if (!this::curPaperQuestion.isInitialized) {
            findViewById<TextView>(R.id.tv_empty_exercise).text = "该题数据丢失 ID:${curExIntro.exerciseID}"
            findViewById<TextView>(R.id.tv_empty_exercise).visibility = View.VISIBLE
            return
        }

        findViewById<TextView>(R.id.tv_empty_exercise).visibility = View.GONE

        // startRecordTime is taken once per screen in answering mode, while doPaperStartTime
        // restarts with every rendered question.
        if (doType == 0 && startRecordTime < 1) startRecordTime = AppUtil.getServerTime() // 记录查看试题的时间
        doPaperStartTime = AppUtil.getServerTime()

        // Comparing the stem with the last one shown decides whether the stem web view is reloaded
        // and the scroll reset.
        val isNewQuestion = lastStem != curPaperQuestion.stem
        // 题干未变时不回到顶部
        var needScroll = true

        updateErrPercentView()

        if(curPaperQuestion.structureName.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_paper_group_name).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_paper_group_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_paper_group_name).text = curPaperQuestion.structureName
        }

        if(curPaperQuestion.structureDescription.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_paper_group_desc).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_paper_group_desc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_paper_group_desc).text = curPaperQuestion.structureDescription
        }

        // Questions sharing the same topic text keep the subject web views untouched and, through
        // needScroll false, their scroll position.
        if (StringUtil.isEmpty(curPaperQuestion.topic?.topic)) {
            findViewById<TextView>(R.id.tv_subject_tip).visibility = View.GONE
            findViewById<WebView>(R.id.web_view_subject).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.subject_float_container).visibility = View.GONE
            this.lastSubject = null

        } else if (this.lastSubject != curPaperQuestion.topic?.topic) {
            findViewById<TextView>(R.id.tv_subject_tip).visibility = View.VISIBLE
            findViewById<WebView>(R.id.web_view_subject).visibility = View.VISIBLE
            // The floating subject handle goes back to the top for a new topic.
            val layoutParams = findViewById<MoveLinearLayout>(R.id.mll_touch).layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = 0
            findViewById<MoveLinearLayout>(R.id.mll_touch).layoutParams = layoutParams

            // 监听题干 web view 的高度
            AppUtil.setAndListenWebView(findViewById(R.id.web_view_subject), { listenSubjectHeight(it) })
            findViewById<WebView>(R.id.web_view_subject).setOnLongClickListener { true } // 禁止长按菜单
            findViewById<WebView>(R.id.web_view_subject).isLongClickable = false
            findViewById<WebView>(R.id.web_view_subject).loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(curPaperQuestion.topic?.topic), "text/html", "utf-8", null)
            this.lastSubject = curPaperQuestion.topic?.topic

            // 调整浮动题干 web view 的显示
            findViewById<MoveLinearLayout>(R.id.mll_touch).visibility = View.VISIBLE
            AppUtil.setPaperWebView(findViewById(R.id.web_view_float), 0, ViewGroup.LayoutParams.MATCH_PARENT)
            findViewById<WebView>(R.id.web_view_float).setOnLongClickListener { true } // 禁止长按菜单
            findViewById<WebView>(R.id.web_view_float).isLongClickable = false
            findViewById<WebView>(R.id.web_view_float).loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(curPaperQuestion.topic?.topic), "text/html", "utf-8", null)
            jsCallbackSubject.appInvokeWeb()
        } else {
            needScroll = false
        }

        if (StringUtil.isEmpty(curPaperQuestion.topic?.audio)) { // 如果不需要放音频，直接全部隐藏
            findViewById<LinearLayout>(R.id.ll_audio_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_audio_tip).visibility = View.GONE
            stopAudio() // 切换另一道需要播放音频的试题，音频如果前台在播放，先停止
            this.lastAudioUrl = null
        } else if (this.lastAudioUrl != curPaperQuestion.topic?.audio) { // 如果需要放音频，先判断音频的资源（url）是否更新过，否则不更新
            findViewById<LinearLayout>(R.id.ll_audio_container).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_audio_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_audio_time).text = "--/--"
            findViewById<AppCompatSeekBar>(R.id.seek_bar_audio).progress = 0
            stopAudio() // 切换另一道需要播放音频的试题，音频如果前台在播放，先停止
            updateAudioView()
            this.lastAudioUrl = curPaperQuestion.topic?.audio
        }

        if (lastQuestionType != curPaperQuestion.questionType) {
            findViewById<TextView>(R.id.tv_question_types).text = AppUtil.getExerciseTypeText(curPaperQuestion.questionType)
            lastQuestionType = curPaperQuestion.questionType
        }

        sb.setLength(0)
        // The position label holds only the 1-based position, e.g. "5/" for curIndex 4; the total
        // sits in tv_question_total.
        sb.append(curIndex + 1).append("/")
        findViewById<TextView>(R.id.tv_question_position).text = sb.toString()

        if (isNewQuestion) {
            showWebView(findViewById(R.id.web_view_question), curPaperQuestion.stem)
            jsCallbackQuestion.appInvokeWeb()
            lastStem = curPaperQuestion.stem
        }

        // Notes are cleared for the new question, then in view mode refilled from the caches or
        // requested.
        currentPage = 0// 重置当前页码
        if(showNote){// 只有打开了批注界面，才更新批注相关UI
            findViewById<TextView>(R.id.tv_my_note).visibility = View.GONE
            findViewById<View>(R.id.view_mynote_divider).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_my_note).visibility = View.GONE
            myNoteAdapter.data = ArrayList()
            otherNoteAdapter.data = ArrayList()
            myNoteAdapter.notifyDataSetChanged()
            otherNoteAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.tv_empty_note).visibility = View.VISIBLE

            if (doType != 0) {
                val exerciseID = curPaperQuestion.ID ?: ""
                if (exerciseID.isNotEmpty()) {
                    val cacheMyNotes = myNotesMap[exerciseID]
                    if (cacheMyNotes != null && cacheMyNotes.isNotEmpty()) { // 直接从缓存中取
                        fillNote(cacheMyNotes, true)
                    } else {
                        paperViewModel.getMyExerciseNotes(exerciseID)
                    }

                    val cacheOtherNotes = otherNotesMap[exerciseID]
                    if (cacheOtherNotes != null && cacheOtherNotes.isNotEmpty()) { // 直接从缓存中取
                        val otherNotes = ArrayList<ExerciseNoteBean>()
                        otherNotes.addAll(cacheOtherNotes)

                        fillNote(otherNotes, false)
                        currentPage = 1
                        // A cached first page of at least 20 notes is taken as full, which leaves
                        // load-more on; a shorter one ends paging.
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(otherNotes.size < 20)
                    } else {
                        paperViewModel.getFeaturedExerciseNotes(exerciseID)
                    }
                }
            }
        }

        updateAnswer()

        // Reset after updateAnswer because putting the saved text back into et_answer fires
        // afterTextChanged, which can set answerChange; a queued tmpAnswer keeps it true.
        answerChange = curExIntro.tmpAnswer != null // 有临时答案时视为答案已变更
        if (isNewQuestion && needScroll) {
            findViewById<NestedScrollView>(R.id.scroll_view).fullScroll(View.FOCUS_UP) // 重置回顶部位置
        }
        updateSubmitBtn()

        // Statistics are fetched only for objective questions in view mode, and once per item
        // since the observer stores them.
        if(doType > 0 && curPaperQuestion.extraInfo == null && curPaperQuestion.isObjective()){// 客观题缺少附加信息时请求
            exerciseViewModel.getExerciseExtraInfo(curPaperQuestion.ID)
        }

        preLoadQuestion() // 预加载上下道试题

        // The pager is told whether the question is the first (-1), the last (1) or in between
        // (0).
        val paperList = mPaperArrList!!
        if (paperList.size > 1) {
            if (curIndex == 0) {
                findViewById<SingleViewPager>(R.id.paper_move_pager).curIndex = -1
            } else if (curIndex == paperList.size - 1) {
                findViewById<SingleViewPager>(R.id.paper_move_pager).curIndex = 1
            } else {
                findViewById<SingleViewPager>(R.id.paper_move_pager).curIndex = 0
            }
        }

        // Requests a flow ID ahead of the first answer so submitEx normally finds one.
        getStudyFlowID() // 获取学习流程

        uploading = false

        updateCollectView() // 更新收藏状态

        // Only items not marked collected ask the server for their state.
        if(curPaperQuestion.isCollection != 1){ // 只要没有收藏，就请求是否收藏的状态
            userViewModel.getCollectStatus(curPaperQuestion.ID)
        }
    }

    /**
     * Decides the next button in answering mode. For objective questions whose
     * isSingleChoiceObjective is false, a change counts only while an option is checked; for
     * subjective ones, only while there is text or at least one image. Single-choice changes are
     * taken as they are. With no change, the label tells whether an answer was already submitted.
     */
    private fun updateSubmitBtn() {
        // 只有 doType 为 0 时更新提交按钮
        if (doType != 0 || !this::curPaperQuestion.isInitialized) return

        if (answerChange && !curPaperQuestion.isSingleChoiceObjective()){
            // 多选题选项变更后，判断是否还有选中的选项
            if(curPaperQuestion.isObjective()){
                var isChooseAny = false // 是否有选中的选项
                for (optionBean in curPaperQuestion.options) {
                    if (!isChooseAny && optionBean.check) {
                        isChooseAny = true
                    }
                }
                answerChange = isChooseAny
            } else {
                var filledNum = 0
                for(image in imageDatas){
                    if (image.localPath != "empty_add") {// 不是添加按钮，计为已选图片
                        filledNum += 1
                    }
                }
                if(findViewById<EditText>(R.id.et_answer).text.toString().trim().isNotEmpty() || filledNum > 0){
                    answerChange = true
                } else {
                    answerChange = false
                    LogUtil.writeDebug("没有填写答案")
                }
            }
        }

        findViewById<TextView>(R.id.tv_next).isEnabled = answerChange
        if (answerChange) {
            findViewById<TextView>(R.id.tv_next).text = "提交本题答案"
        } else {
            if (curPaperQuestion.answer != null) {
                findViewById<TextView>(R.id.tv_next).text = "本题答案已提交"
            } else {
                findViewById<TextView>(R.id.tv_next).text = "提交本题答案"
            }
        }
    }

    /**
     * Shows the floating subject panel when the subject is taller than four fifths of the screen
     * width; the integer division runs first, so a width of 1080 gives 864, and a height of 900
     * shows it.
     */
    internal fun listenSubjectHeight(height: Int) {
        if (height > HlsApp.instance.screenWidth / 5 * 4) { // 题干内容的高度超过屏幕宽度的 4/5
            findViewById<ConstraintLayout>(R.id.subject_float_container).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.subject_float_container).visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateAnswer() {
        if (!::curPaperQuestion.isInitialized) return
        // The seal appears only in view mode, for objective questions, when answer status may be
        // shown. answerStatus 1 gives the correct seal, 0 the wrong one, and null or any other
        // value the not-done seal.
        val showAnswer = doType == 1 && curPaperQuestion.isObjective() && showAnswerStatus
        if (showAnswer) {
            iv_do_status.visibility = View.VISIBLE
            val answerTmp: PaperAnswerBean? = if (curExIntro.tmpAnswer == null) {
                curPaperQuestion.answer
            } else {
                curExIntro.tmpAnswer
            }
            val finalAnswer = answerTmp ?: curExIntro.beforeAnswer
            val status = finalAnswer?.answerStatus
            if (status == null || status != 0) { //0是错误的
                if (status == null || status != 1) {
                    iv_do_status.setImageResource(R.drawable.icon_paper_seal_notdo)
                } else {
                    iv_do_status.setImageResource(R.drawable.icon_paper_seal_corret)
                }
            } else {
                iv_do_status.setImageResource(R.drawable.icon_paper_seal_error)
            }

            val newWebMarginTop = 0
            web_view_question.layoutParams.let { p ->
                (p as? ViewGroup.MarginLayoutParams)?.topMargin = newWebMarginTop
            }
        } else {
            iv_do_status.visibility = View.GONE

            //设置webview的间距
            val newWebMarginTop = resources.getDimensionPixelSize(R.dimen.d_5dp)
            web_view_question.layoutParams.let { p ->
                (p as? ViewGroup.MarginLayoutParams)?.topMargin = newWebMarginTop
            }
        }
        // Display precedence: a queued tmpAnswer, then the item's answer, then beforeAnswer.
        val answer = (if (curExIntro.tmpAnswer != null) curExIntro.tmpAnswer else curExIntro.exItem.answer)
            ?: curExIntro.beforeAnswer
        if (curPaperQuestion.isObjective()) {
            // 客观题
            val selectAnswer = answer?.answer1
            val option = curPaperQuestion.options
            option?.forEachIndexed { index, item ->
                item.check = selectAnswer?.contains(index) == true
            }

            // A new adapter is built for each question; only answering mode gets the click
            // listener, and view mode uses showType 1.
            optionAdapter = ExerciseAnswerOptionAdapter()
            optionAdapter.tranparent = true
            optionAdapter.data = option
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
            ll_objective_answer_container.visibility = View.VISIBLE
            ll_subjective_answer_container.visibility = View.GONE

            if (doType != 0) {
                // 客观题的标准答案
                var standardAnswer = ""
                var myAnswer = ""
                try {
                    when (curPaperQuestion.questionType) {
                        // Types 1 and 3 take one letter, type 2 a comma list. reference holds
                        // option indices as strings mapped through the letter table, so "1"
                        // becomes B and ["0", "2"] becomes "A,C"; a failed lookup leaves the
                        // string empty.
                        1, 3 -> {
                            //单选、判断
                            try {
                                standardAnswer = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[curPaperQuestion.reference!![0].toInt()].toString()
                                if (doType != 0 && !selectAnswer.isNullOrEmpty()) {
                                    myAnswer = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[selectAnswer[0]].toString()
                                }
                            } catch (e: Exception) { }
                        }
                        2 -> {
                            //多选
                            sb.setLength(0)
                            try {
                                curPaperQuestion.reference!!.forEach {
                                    sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[Integer.parseInt(it)]).append(",")
                                }
                                // deleteCharAt drops the trailing comma.
                                sb.deleteCharAt(sb.length - 1)
                            } catch (e: Exception) { }
                            standardAnswer = sb.toString()
                            if (selectAnswer != null && selectAnswer.isNotEmpty()) {
                                sb.setLength(0)
                                try {
                                    selectAnswer.forEach {
                                        sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[it]).append(",")
                                    }
                                    sb.deleteCharAt(sb.length - 1)
                                } catch (e: Exception) { }
                                myAnswer = sb.toString()
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.writeDebug("异常了:$e")
                }

                // The colour span starts at offset 5, after the label and its colon, so only the
                // answer part is coloured.
                var standardAnswerStr = SpannableString("正确答案: $standardAnswer")
                standardAnswerStr.setSpan(ForegroundColorSpan(resources.getColor(R.color.exercise_sheet_text_yes)), 5, standardAnswerStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_standard_answer.text = standardAnswerStr

                if (showAnswerStatus) {
                    //我的答案
                    tv_objective_my_answer.visibility = View.VISIBLE
                    if (myAnswer.isEmpty()) {
                        tv_objective_my_answer.text = "我的答案: 未作答"
                    } else {
                        val myAnswerStr = SpannableString("我的答案: $myAnswer")
                        var color = resources.getColor(R.color.exercise_sheet_text_yes)
                        val questionState = answer?.answerStatus
                        // Only answerStatus 1 keeps the correct colour; a missing answer or any
                        // other status uses the wrong colour.
                        if (answer == null || questionState == null || questionState != 1) { //1是正确的
                            color = resources.getColor(R.color.exercise_sheet_text_no)
                        }
                        myAnswerStr.setSpan(ForegroundColorSpan(color), 5, myAnswerStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        tv_objective_my_answer.text = myAnswerStr
                    }
                } else {
                    tv_objective_my_answer.visibility = View.GONE
                }
            }
        } else {
            // 主观题, 使用富文本显示, 图片
            ll_objective_answer_container.visibility = View.GONE
            ll_subjective_answer_container.visibility = View.VISIBLE
            ll_et_pic_conainer.visibility = View.VISIBLE
            rv_answer_option.visibility = View.GONE

            // For subjective questions the first reference entry is the model answer, rendered as
            // HTML; an empty one shows "无".
            val reference1 = curPaperQuestion.reference
            val reference2 = if (reference1.isNullOrEmpty()) null else curPaperQuestion.reference?.get(0)
            var standardAnswer = if (StringUtil.isEmpty(reference2)) "无" else reference2

            // 我的答案
            if (doType == 0) {
                // Only answering mode puts the saved text back into the editor.
                et_answer.setText(answer?.answer2)
            }
            showWebView(web_view_standard_answer, standardAnswer!!)

            // The grid is rebuilt from the answer's image URLs; in trial mode the URL also serves
            // as the local path.
            imageDatas.clear()
            attachs = answer?.imgs
            if (attachs != null) {
                for (item in attachs!!) {
                    if (item != null && item.length > 0) {
                        val itemBean = ImageBean()
                        itemBean.fileUrl = item
                        if (param.tryDo != 0) {
                            itemBean.localPath = item
                            itemBean.tryDo = param.tryDo
                        }
                        imageDatas.add(itemBean)
                    }
                }
            }
            // The add tile is appended in answering mode only, and only below six entries.
            if (doType == 0) {
                //只有doType=0时才加添加图片的占位项
                if (imageDatas.size < MAX_NUMBER) {
                    val itemBean = ImageBean()
                    itemBean.localPath = "empty_add"
                    imageDatas.add(itemBean)
                }
            }
            imageAdapter.notifyDataSetChanged()

            changePicCount()

            tv_web_answer_title.visibility = View.VISIBLE
            // View mode hides the editor and shows the user's text and images read-only, or "未作答"
            // when both are empty.
            if (doType != 0) {
                // 我的答案
                ll_et_pic_conainer.visibility = View.GONE

                if (doType == 1 && showAnswerStatus) {
                    tv_my_answer_title.visibility = View.VISIBLE

                    if (!attachs.isNullOrEmpty()) {
                        rv_grid_answer.visibility = View.VISIBLE
                        showImageAdapter(rv_grid_answer, attachs!!)
                    } else {
                        rv_grid_answer.visibility = View.GONE
                    }
                    if(answer?.answer2.isNullOrEmpty() && attachs.isNullOrEmpty()) {
                        tv_my_answer.text = "未作答"
                        tv_my_answer.visibility = View.VISIBLE
                    } else {
                        answer?.answer2.let {
                            if (!it.isNullOrEmpty()) {
                                tv_my_answer.visibility = View.VISIBLE
                                tv_my_answer.text = it
                            } else {
                                tv_my_answer.visibility = View.GONE
                            }
                        }
                    }
                } else {
                    tv_my_answer.visibility = View.GONE
                    tv_my_answer_title.visibility = View.GONE
                    rv_grid_answer.visibility = View.GONE
                }
            }
        }
        if (doType > 0) {
            // 点评
            if (param.serviceType == ExerciseMainParamBean.serviceTypeClassWork) {
                // The teacher comment stub is inflated once and its views kept in fields, which
                // later questions reuse.
                if (ll_teacher_comment_container == null) {
                    ll_teacher_comment_container = vs_teacher_comment.inflate() as ViewGroup
                    web_view_teacher_comment = ll_teacher_comment_container?.findViewById(R.id.web_view_teacher_comment)
                    rv_grid_teacher_comment = ll_teacher_comment_container?.findViewById(R.id.rv_grid_teacher_comment)

                    val columnCount = if (AppUtil.isFitPadUI()) { 6 } else { 3 }
                    rv_grid_teacher_comment?.layoutManager = GridLayoutManager(mThis, columnCount)
                }
                // The block is hidden when the answer has neither a comment nor correction images.
                if (answer?.comment.isNullOrEmpty() && answer?.correctImg.isNullOrEmpty()) {
                    ll_teacher_comment_container?.visibility = View.GONE
                } else {
                    ll_teacher_comment_container?.visibility = View.VISIBLE
                }

                if (answer?.comment.isNullOrEmpty()) {
                    web_view_teacher_comment!!.visibility = View.GONE
                } else {
                    showWebView(web_view_teacher_comment!!, answer!!.comment!!)
                }
                if (answer?.correctImg.isNullOrEmpty()) {
                    rv_grid_teacher_comment?.visibility = View.GONE
                } else {
                    rv_grid_teacher_comment?.visibility = View.VISIBLE
                    showImageAdapter(rv_grid_teacher_comment!!, answer!!.correctImg!!)
                }
            }
        }

        // 解析
        if (!curPaperQuestion.parse.isNullOrEmpty()) {
            // Analysis HTML, or a plain "暂无解析" label when there is none.
            showWebView(web_view_analyze, curPaperQuestion.parse!!)
            tv_analyze.visibility = View.GONE
        } else {
            web_view_analyze.visibility = View.GONE
            tv_analyze.visibility = View.VISIBLE
            tv_analyze.text = "暂无解析"
        }
        handleAnswerContainer()
    }

    /**
     * Builds a read-only grid of the non-empty URLs; tapping opens the image pager at the tapped
     * position with the full URL list. An empty list hides the grid.
     */
    private fun showImageAdapter(rv_grid: RecyclerView, urls: ArrayList<String>) {
        if (urls.isNotEmpty()) {
            val imageAdapter =
                    ImagePostionAdapter(object : ImagePostionAdapter.ImagePositionClickListener {
                        override fun clickPic(bean: ImageBean, postion: Int) {
                            showLargeImage(urls, postion)
                        }

                        override fun delPic(bean: ImageBean, postion: Int) {

                        }
                    }, false)

            val imageBeans = arrayListOf<ImageBean>()
            for (imageUrl in urls) {
                if (imageUrl?.isNotEmpty() == true) {
                    imageBeans.add(ImageBean().apply { fileUrl = imageUrl })
                }
            }
            imageAdapter.data = imageBeans
            rv_grid.adapter = imageAdapter
            val size: Int = if (AppUtil.isFitPadUI()) {
                6
            } else 3
            rv_grid.layoutManager = GridLayoutManager(this, size)
            rv_grid.visibility = View.VISIBLE
        } else {
            rv_grid.visibility = View.GONE
        }
    }

    private fun showLargeImage(urlList: ArrayList<String>, position: Int) {
        ImagePagerActivity.showActivity(mThis, urlList, position, urlList.size < 2)
    }

    /**
     * Shared web view setup: the long-press menu is suppressed and the HTML is wrapped by
     * getPaperHtmlData.
     */
    private fun showWebView(webView: WebView, text: String?) {
        AppUtil.setPaperWebView(webView)

        webView.setOnLongClickListener { true }
        webView.isLongClickable = false
        webView.visibility = View.VISIBLE
        webView.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(text), "text/html", "utf-8", null)
    }

    /**
     * Ignored outside answering mode and while the pager scrolls. Type 2 toggles the option; other
     * types check only the tapped one, ignore a tap on the option already checked, and schedule
     * autoNext. answerChange is set before the 100 ms runnable fires, so submitEx sees the change.
     */
    private fun clickOption(item: AnswerOptionBean) {
        if (doType == 0) {
            if (this.mScrollType != 0) return
            if (curPaperQuestion.questionType == 2) {
                item.check = !item.check
            } else {
                if (item.check) return
                curPaperQuestion.options.forEach {
                    it.check = item == it
                }
                if (autoNextEx) {
                    autoNext()
                }
            }
            answerChange = true
            optionAdapter.notifyDataSetChanged()
            handleAnswerContainer()
            updateSubmitBtn()
        }
    }

    /**
     * Clears any pending paper submission so submitEx moves on after sending, then records the
     * exercise in answering mode.
     */
    private fun submitAndAnimateToNext() {
        wantSubmitPaper = false
        submitEx(false, 0, true)
        if (doType == 0) {
            ExerciseUtil.doExerciseRecord(mThis)
        }
    }

    /**
     * Removing the pending runnable before posting means several taps within 100 ms submit once.
     */
    private fun autoNext() {
        HlsApp.instance.mHandler?.removeCallbacks(autoNextRunnable)
        HlsApp.instance.mHandler?.postDelayed(autoNextRunnable, 100)
    }

    private val autoNextRunnable = Runnable { submitAndAnimateToNext() }

    private fun noteItemChildClick(item: ExerciseNoteBean) {
        paperViewModel.likeExerciseNotes(item)
    }

    /**
     * Every click is ignored until a question has been loaded.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if (!this::curPaperQuestion.isInitialized) return
        when (v?.id) {
            R.id.tv_note -> {
                val emptyExerciseView = findViewById<TextView>(com.dallalor.zenratia.R.id.tv_empty_exercise)
                if (emptyExerciseView.visibility == View.VISIBLE) {
                    return
                }
                // Cached notes are handed to the notes screen through its static sDatas field.
                val data = myNotesMap[curPaperQuestion.ID]
                ExerciseNotesActivity.sDatas = data
                ExerciseNotesActivity.start(
                        mThis,
                        null,
                        null,
                        curPaperQuestion.ID,
                        curPaperQuestion.subjectID
                )
            }
            R.id.rl_tip_submit_paper -> {
                isCloseTipSubmitPaper = true
                findViewById<RelativeLayout>(com.dallalor.zenratia.R.id.rl_tip_submit_paper).visibility = View.GONE
            }
            R.id.tv_pre -> submitEx(true)
            R.id.tv_next -> {
                if (mScrollType != 0) return
                submitAndAnimateToNext()
            }
            R.id.tv_share -> {
                share()
            }
            R.id.tv_feedback_err -> {
                // Feedback requires login; without it the login screen opens.
                if (!loginState) {
                    LoginByWechatActivity.start(mThis)
                    return
                }
                ExerciseFeedbackActivity.start(
                        mThis,
                        curPaperQuestion.ID,
                        curPaperQuestion.subjectID
                )
            }

            R.id.ll_content_container -> {
                KeyBoardUtil.hideKeyBoard(mThis)
            }

            R.id.iv_audio -> {
                // 0, 2 and 3 start playback from scratch; 1 pauses into 4, and 4 resumes into 1.
                // The player is touched only when audioTimer exists, which is after preparation.
                when (audioStatus) {
                    0, 2, 3 -> {
                        playAudio()
                    }
                    // playing
                    1 -> {
                        if (audioTimer != null) mediaPlayer?.pause()
                        audioStatus = 4
                        updateAudioView()
                    }
                    // paused
                    4 -> {
                        if (audioTimer != null) mediaPlayer?.start()
                        audioStatus = 1
                        updateAudioView()
                    }
                }
            }
            R.id.tv_card -> {
                gotoAnswerSheet()
            }
            R.id.iv_act_title_right -> {
                if (doType == 0) {
                    ExerciseUtil.setExerciseNumber(this.mThis)
                } else {
                    share()
                }
            }
            com.dallalor.core.R.id.tv_submit -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }

                if (!this::curPaperQuestion.isInitialized) return
                // Real sessions submit the paper; trial sessions only open the report once
                // something was answered.
                if (param.tryDo == 0) {
                    // While a paper submission is running, a second tap only schedules the reset
                    // after 8000 ms and never starts another submission.
                    if (submitPaperIng) {
                        mHandler.sendEmptyMessageDelayed(MSG_WAHT_RESET_SUBMIT_PAPER_STATUS, 8000)
                        LogUtil.writeDebug("正在提交试卷")
                        return
                    }
                    // Once submitted, a single-choice question goes straight to submitPaper;
                    // otherwise a pending change is sent first with wantSubmitPaper set, and the
                    // success observer then calls submitPaper.
                    if (hasSubmitted) {
                        when (curPaperQuestion.isSingleChoiceObjective()) {
                            true -> submitPaper()
                            false -> {
                                if (answerChange) {
                                    showProgressDialog()
                                    wantSubmitPaper = true
                                    submitEx(false)
                                } else {
                                    submitPaper()
                                }
                            }
                        }
                    } else {
                        when (curPaperQuestion.isSingleChoiceObjective()) {
                            true -> {
                                // Chapter exercises with earlier answers count as submitted; other
                                // single-choice cases without a submitted answer get a toast.
                                when (param.serviceType == ExerciseMainParamBean.serviceTypeExercise && param.studyType == ExerciseMainParamBean.studyTypeChapter) {
                                    true -> {
                                        if (smAnswerList.isNullOrEmpty()) {
                                            ToastUtil.showToastShort("你还没有作答")
                                        } else {
                                            hasSubmitted = true
                                            submitPaper()
                                        }
                                    }
                                    else -> {
                                        ToastUtil.showToastShort("你还没有作答")
                                    }
                                }
                            }
                            false -> {
                                if (answerChange) {
                                    wantSubmitPaper = true
                                    showProgressDialog()
                                    submitEx(false)
                                } else {
                                    ToastUtil.showToastShort("你还没有作答")
                                }
                            }
                        }
                    }
                } else {
                    if (!hasSubmitted) {
                        ToastUtil.showToastShort("你还没有作答")
                    } else {
                        gotoExerciseReport()
                        this.finish()
                    }
                }
            }

            R.id.lav_ai_chat_entry -> {
                AiChatBottomActivity.start(this.mThis)
            }

            R.id.iv_collect_exercise -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    // A collected item is removed with delCollect and type 5;
                    // collectExerciseChange is set only for a removal, and it decides the
                    // "collect_exercise_change" event in onDestroy.
                    if (curPaperQuestion.isCollection == 1) {
                        userViewModel.delCollect(curPaperQuestion.ID, 5)
                        collectExerciseChange = true
                    } else {
                        userViewModel.collectExercise(
                                curPaperQuestion.ID,
                                curPaperQuestion.subjectID
                        )

                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            else -> {

            }
        }
    }

    private fun submitPaper() {
        val param = param
        // Acts only after something was submitted in answering mode. Class work first checks for
        // answers still in flight (tmpAnswer set, no saved answer, submitStatus 3), then submits,
        // asking for confirmation when allCount and doneCount differ; other types open the report
        // and finish.
        if (hasSubmitted && param.doType == 0) {
            if (param.serviceType == ExerciseMainParamBean.serviceTypeClassWork) {
                // an answer is still being uploaded
                var hasSubmitting = false
                mPaperArrList?.forEach { intro ->
                    if (intro.exItem?.answer == null && intro.tmpAnswer != null && intro.submitStatus == 3) {
                        hasSubmitting = true
                    }
                }
                if (hasSubmitting) {
                    submitPaperIng = false
                    ToastUtil.showToastShort("还有答案正在提交，请稍后。。。")
                } else {
                    val bean: ExerciseCountBean = ExerciseUtil.computeNumber(mPaperArrList)
                    if (bean.allCount == bean.doneCount) {
                        submitHomeWork()
                    } else {
                        IDialog.getInstance().showChooseDialog(
                                mThis,
                                null,
                                "剩余" + bean.notDoneCount + "道未填写或者未提交答案，是否继续提交?",
                                true,
                                "取消",
                                "交卷"
                        ) { which ->
                            if (-1 == which) {
                                // Only the choice value -1 submits.
                                submitHomeWork()
                            }
                        }
                    }
                }
            } else {
                gotoExerciseReport()
                finish()
            }
        }
    }

    /**
     * Builds the class work request from param; exerciseSoureID is filled only for submitWorkType
     * 3 or 4. submitPaperIng is cleared after 10 seconds unless an observer clears it first.
     */
    private fun submitHomeWork() {
        val paper = ReqExercisesWorkBean()
        paper.workID = param.workID
        paper.exercisesFlowID = param.paperFlowID

        paper.studentWorkID = param.studentWorkID
        paper.submitWorkType = param.submitWorkType
        if (paper.submitWorkType == 3 || paper.submitWorkType == 4) {
             paper.exerciseSoureID = param.paperID
        }
        showProgressDialog()
        homeWorkViewModel.submitExercisesWork(paper)
        submitPaperIng = true
        // Clearing the reset message first leaves a single pending 10-second one, however often
        // submit is tapped.
        mHandler.removeMessages(MSG_WAHT_RESET_SUBMIT_PAPER_STATUS)
        mHandler.sendEmptyMessageDelayed(MSG_WAHT_RESET_SUBMIT_PAPER_STATUS, 10000L)
    }

    /**
     * 分享当前试题
     */
    private fun share() {
        // A missing storeTopicID falls back to the exercise ID; the dialog gets the stem's text
        // extracted from its HTML.
        if (!this::curPaperQuestion.isInitialized)
            return

        val id = curPaperQuestion.ID
        var tID = curPaperQuestion.storeTopicID
        if (StringUtil.isEmpty(tID)) {
            tID = id
        }
        val sTxt = TextImgUrlUtils.getTextAndImgsByHtml(curPaperQuestion.stem, null)
        PaperShareDialog(mThis, id, tID, sTxt).show()

    }

    private fun handleAnswerContainer() {
        if (!this::curPaperQuestion.isInitialized) {
            return
        }
        if (curPaperQuestion.isObjective) {
            for (option in curPaperQuestion.options) {
                if (option.check)
                    break
            }
        }
        // Load-more for featured notes is on only in view mode, with notes shown and a first page
        // loaded.
        if (doType > 0) {//允许看答案
            findViewById<LinearLayout>(R.id.ll_answer_container).visibility = View.VISIBLE
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(showNote && currentPage > 0)
        } else {
            findViewById<LinearLayout>(R.id.ll_answer_container).visibility = View.GONE
        }
    }

    private fun changeEx(isPrev: Boolean) {
        // At the first question "previous" only shows a toast; at the last, "next" shows a toast
        // and in answering mode clears answerChange, disabling the submit button.
        if (isPrev) {
            if (curIndex > 0)
                tryGotoPosition(curIndex - 1)
            else
                ToastUtil.showToastShort("已经是第一题啦!")
        } else {//next
            if (curIndex == mPaperArrList!!.size - 1) {
                if (doType == 0) {
                    answerChange = false
                    updateSubmitBtn()
                }
                ToastUtil.showToastShort("已经是最后一题啦!")
            } else {
                tryGotoPosition(curIndex + 1)
            }
        }
    }

    private fun submitEx(isPrev: Boolean, answerType: Int = 0, isAnimate: Boolean = false) {
        if (mPaperArrList == null) {
            ToastUtil.showToastShort("数据异常")
            finish()
            return
        }
        // View mode or an unchanged answer just changes question.
        if (doType > 0 || !answerChange) {//直接切换题号
            changeEx(isPrev)
        } else {//答题后进行切换
            // answerType 2 changes question without submitting.
            if (answerType == 2) {
                changeEx(isPrev)
                return
            }
            // Each guard below stops without moving and dismisses any progress dialog.
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                dismissProgressDialog()
                return
            }
            // Without a flow ID the answer is not sent: a request starts and the user has to act
            // again once it arrives.
            if (param.tryDo == 0 && param.flowID.isNullOrEmpty() && param.serviceType != ExerciseMainParamBean.serviceTypeMistake) {
                getStudyFlowID()
                ToastUtil.showToastShort("正在创建学习流水")
                dismissProgressDialog()
                return
            }
            //要求图片上传结束
            if (uploading && !curPaperQuestion.isObjective) {
                ToastUtil.showToastShort("正在上传图片")
                dismissProgressDialog()
                return
            }

            // Objective answers collect checked option indices as strings in option order;
            // subjective ones count as filled by text or by more than one grid entry, that is an
            // image besides the add tile, or six images with no tile.
            val reference = ArrayList<String>()
            var isRight = 2
            var hasInput: Boolean
            if (curPaperQuestion.isObjective) {
                for (i in curPaperQuestion.options.indices) {
                    if (curPaperQuestion.options[i].check) { //选中
                        reference.add(i.toString())
                    }
                }
                hasInput = reference.isNotEmpty()
            } else {
                hasInput = findViewById<EditText>(R.id.et_answer).text.toString().trim().isNotEmpty()
                if (imageDatas.size > 1)
                    hasInput = true
            }

            if (!hasInput && !answerChange) {
                changeEx(isPrev)
                return
            } else {
                val answer = PaperAnswerBean()
                if (findViewById<LinearLayout>(R.id.ll_et_pic_conainer).visibility == View.VISIBLE) {
                    if (imageDatas.size > 1) {
                        // With three images and two uploaded, the upload is started if idle and
                        // the answer waits.
                        if (countSuccess < imgCount) { //有图片没有上传成功
                            if (!uploading) {
                                tryUploadPic()
                            }
                            ToastUtil.showToastShort("附件还在上传中，请稍等!")
                            return
                        }
                        // Only images with a server URL go into imgs.
                        answer.imgs = ArrayList()
                        for (image: ImageBean in imageDatas) {
                            if (image.fileUrl?.isNotEmpty() == true) {
                                answer.imgs!!.add(image.fileUrl!!)
                            }
                        }
                    } else {
                        answer.imgs = ArrayList()
                    }
                }

                if (curPaperQuestion.isObjective) {
                    answer.type = 1

                    // isRight is 1 when the checked indices equal the reference in size and are
                    // judged equal by ListUtil.isEqualsContent: reference ["0", "2"] with 0 and 2
                    // checked gives 1, checking only 0 gives 0. Subjective answers keep 2.
                    isRight = if (curPaperQuestion.reference != null
                            && reference.size == curPaperQuestion.reference.size
                            && ListUtil.isEqualsContent(reference, curPaperQuestion.reference)) {
                        1
                    } else {
                        0
                    }
                } else {
                    answer.type = 2
                }

                answer.exerciseID = curPaperQuestion.ID
                answer.answerStatus = isRight
                if (curPaperQuestion.isObjective) {
                    val answers = ArrayList<Int>()
                    reference.forEach {
                        answers.add(it.toInt())
                    }
                    answer.answer1 = answers
                } else {
                    answer.answer1 = null
                    answer.answer2 = findViewById<EditText>(R.id.et_answer).text.toString().trim()
                }

                val ansList = answer.answer1
                val ansTxt = answer.answer2
                val ansPic = answer.imgs


                // An answer with no options, text or images is not sent, but answerChange is still
                // cleared and the question changes below.
                if ((ansList == null || ansList.isEmpty())
                        && (ansTxt == null || ansTxt.isEmpty())
                        && (ansPic == null || ansPic.isEmpty())) {
                    dismissProgressDialog()
                } else {
                    val exIntro = curExIntro
                    // Mistake practice submits through its own call and needs no flow ID or
                    // period.
                    if (param.serviceType == ExerciseMainParamBean.serviceTypeMistake) {//是错题练习
                        if (exIntro.isLast)
                            showProgressDialog()
                        exerciseViewModel.submitMistakeExercise(exIntro, answer)
                        hasSubmitted = true
                    } else {
                        // period is in whole seconds clamped to 1..3600: 400 ms gives 1, 4500 s
                        // gives 3600.
                        var diff = (AppUtil.getServerTime() - doPaperStartTime) / 1000
                        if (diff < 1) {
                            diff = 1
                        } else if (diff > 3600) {
                            diff = 3600
                        }
                        answer.period = diff.toInt()
                        answer.paperFlowID = param.paperFlowID!!.toInt()
                        answer.flowID = param.flowID
                        answer.subjectID = curPaperQuestion.subjectID
                       if (param.tryDo == 0) {
                           // An intro with no saved answer, a non-zero answerType and submitStatus
                           // 0 only stores the answer as tmpAnswer; everything else is sent now.
                           if (exIntro.exItem?.answer == null && answerType != 0 && exIntro.submitStatus == 0){//保存到提交队列
                               exIntro.tmpAnswer = answer
                               exIntro.submitStatus = 0
                           } else {
                               // Progress shows only on the last question; the submit observers
                               // dismiss it.
                               if (exIntro.isLast)
                                   showProgressDialog()
                               // Both paths report into the same LiveData pair, so one observer
                               // handles the outcome.
                               if (param.serviceType == ExerciseMainParamBean.serviceTypeExercise) {
                                   exerciseViewModel.submitExerciseAnswer(exIntro, answer)
                               } else {
                                   ExerciseUtil.submitExerciseAnswer(exIntro, answer, 0, exerciseViewModel.exerciseSubmittedLiveData, exerciseViewModel.errorLiveData)
                               }
                               hasSubmitted = true
                           }
                       } else {//试用状态 不需要评测
                           hasSubmitted = true
                           exIntro.tmpAnswer = null
                           exIntro.exItem!!.answer = answer
                           exIntro.submitStatus = 1
                       }
                    }
                }
                answerChange = false
                // With a pending paper submission the question stays; otherwise an animated step
                // forward goes through the pager when there is a next question, and changeEx
                // handles every other case.
                if (!wantSubmitPaper) {
                    if (isAnimate && !isPrev && mPaperArrList!!.size > 1 && !curExIntro.isLast) {//跳转选项
                        findViewById<SingleViewPager>(R.id.paper_move_pager).gotoNext()
                    } else {
                        changeEx(isPrev)
                    }
                }
            }
        }
    }

    /**
     * 跳转到指定题目，题目数据未加载时先请求，reqNet 为 true 时不再请求
     */
    private fun tryGotoPosition(position: Int, reqNet: Boolean = false) {
        // A loaded target is shown via nextEx after setting curIndex to position minus one. An
        // unloaded one is fetched unless reqNet is true or it failed before; otherwise it shows
        // the missing-data message, takes curIndex, and is marked so preloading and later jumps
        // skip it.
        if (position == curIndex) return
        if (mPaperArrList == null || mPaperArrList!!.isEmpty()) return
        if (position >= mPaperArrList!!.size) return
        val paper = mPaperArrList!![position]
        if (paper.exItem != null) {//内存中有就直接处理
            curIndex = position - 1
            wantPosition = -1
            nextEx()
        } else if (!reqNet && !paper.noExerciesData) {
            wantPosition = position
            getEBankExercise(mPaperArrList!![position].exerciseID)
        } else {//获取试题数据失败不能跳转题目
            findViewById<TextView>(R.id.tv_empty_exercise).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_empty_exercise).text = "该题数据丢失 ID:${paper.exerciseID}"
            curIndex = position
            wantPosition = -1
            paper.noExerciesData = true
        }
    }

    /**
     * Requests every unloaded, not failed item within two places of curIndex, clamped to the list:
     * curIndex 0 in ten items checks 0..2, curIndex 8 checks 6..9.
     */
    private fun preLoadQuestion() {
        if (NetworkUtil.isNetworkAvailable()) {
            val idArray = ArrayList<String>()
            val s = curIndex - 2
            var start = if (s < 0) 0 else s

            val e = curIndex + 2
            val end = if (e > mPaperArrList!!.size - 1) mPaperArrList!!.size - 1 else e

            while (start <= end) {
                val item = mPaperArrList!![start]
                if (item.exItem == null && !item.noExerciesData) {
                    idArray.add(item.exerciseID)
                }
                start += 1
            }
            if (idArray.isNotEmpty())
                eBankViewModel.preLoadExercises(idArray)
        }
    }

    private fun prevEx() {
        if (mPaperArrList == null || mPaperArrList!!.isEmpty()) {
            finish()
            return
        }
        curIndex -= 1
        curExIntro = mPaperArrList!![curIndex]
        if (curExIntro.exItem != null) {
            curPaperQuestion = curExIntro.exItem
        }
        fillData()
    }

    private fun nextEx() {
        // Moves to curIndex + 1 and renders it; the item replaces curPaperQuestion only when
        // loaded. An empty queue finishes the screen.
        if (mPaperArrList == null || mPaperArrList!!.isEmpty()) {
            finish()
            return
        }
        curIndex += 1
        curExIntro = mPaperArrList!![curIndex]
        if (curExIntro.exItem != null) {
            curPaperQuestion = curExIntro.exItem
        }
        fillData()
    }

    private fun gotoAnswerSheet() {
        // The dialog is created once with the queue and mPaperInfo; later openings refresh it in
        // answering mode. Picking a question goes through tryGotoPosition.
        if (null == mPaperArrList || mPaperArrList!!.isEmpty()) {
            return
        }
        if (null == mCardSheetDialog) {
            mCardSheetDialog = ExerciseCardSheetDialog(mThis, param)
            mCardSheetDialog?.setData(mPaperArrList!!, mPaperInfo)
            mCardSheetDialog?.setOnItemClickListener(object : ExerciseCardSheetDialog.OnItemClickListener {
                override fun clickItem(position: Int) {
                    tryGotoPosition(position)
                }

            })
        } else {
            if (doType == 0) {
                mCardSheetDialog?.notifyDataChanged()
            }
        }
        mCardSheetDialog?.show()
    }

    private fun gotoExerciseReport() {
        // The report opens at most once, for answering sessions with something submitted that are
        // trial runs, plain exercises, mistakes or collections; param.doType is switched to 1 for
        // the report.
        if (hasSubmitted && (param.tryDo == 1 || param.serviceType == ExerciseMainParamBean.serviceTypeExercise ||
                        param.serviceType == ExerciseMainParamBean.serviceTypeMistake || param.serviceType == ExerciseMainParamBean.serviceTypeFromCollect) &&
                param.doType == 0 && !hasShowedReport) {
            hasShowedReport = true
            param.doType = 1
            ExerciseReportActivity.start(mThis, param, mPaperArrList, mPaperInfo)
        }
    }

    private fun updateCollectView() {
        // Any value other than 1 shows the not-collected icon.
        if (curPaperQuestion.isCollection == 1) {
            findViewById<ImageView>(R.id.iv_collect_exercise).setImageResource(R.drawable.icon_collected_20)
        } else {
            findViewById<ImageView>(R.id.iv_collect_exercise).setImageResource(R.drawable.icon_collect_nor_20)
        }
    }

    private fun updateErrPercentView() {
        // Filled only for objective questions with statistics; otherwise the views keep their
        // previous text.
        if (curPaperQuestion.isObjective && curPaperQuestion.extraInfo != null) {
            findViewById<TextView>(R.id.tv_ex_do_count).text = curPaperQuestion.extraInfo?.total.toString()
            if (StringUtil.isEmpty(curPaperQuestion.extraInfo?.percent)) {
                findViewById<TextView>(R.id.tv_ex_rate).text = ""
            } else {
                findViewById<TextView>(R.id.tv_ex_rate).text = curPaperQuestion.extraInfo?.percent
            }
        }
    }

    /**
     * 图片上传
     * @param index
     */
    internal fun uploadPic(index: Int) {
        // Uploads imageDatas[index], index being countSuccess. A URL already in pathUrlMap counts
        // as done and the chain recurses; the add tile or the end of the list stops it. A
        // compressed file is uploaded with UploadPicListener; otherwise the original is compressed
        // on the main dispatcher first, and a missing result stops the chain.
        if (index < imageDatas.size) {
            val imageBean = imageDatas[index]
            val fileUrl = pathUrlMap[imageBean.compressPath]
            if (!fileUrl.isNullOrEmpty()) {
                imageBean.fileUrl = fileUrl
                countSuccess++
                imageBean.uploadIng = 0
                if (countSuccess < imgCount) {
                    uploadPic(countSuccess)
                } else {
                    uploading = false
                }
            } else if ("empty_add" == imageBean.localPath) {
                uploading = false
            } else {
                if (!imageBean.compressPath.isNullOrEmpty()) {
                    imageBean.uploadIng = 1
                    // The cast expects a signature in the LiveData, which tryUploadPic checks
                    // before starting the chain.
                    FileUploadManager.uploadFile(productsViewModel.aliossSignLiveData.value as AliOssBean,
                            imageBean.compressPath!!, UploadPicListener(imageBean, this@ExerciseMainActivity))
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        val localPath = imageBean.localPath
                        if (localPath.isNullOrEmpty()) {
                            uploading = false
                            return@launch
                        }
                        val file = File(AppFileUtil.getThumbnailPath(File(localPath)))
                        BitmapUtils.compressPicToFile(File(localPath), file, HlsApp.instance.screenWidth, HlsApp.instance.screenHeight, 2 * 1024 * 1024)
                        imageBean.compressPath = file.absolutePath
                        if (file.exists()) {
                            imageBean.uploadIng = 1
                            FileUploadManager.uploadFile(productsViewModel.aliossSignLiveData.value as AliOssBean,
                                    imageBean.compressPath!!, UploadPicListener(imageBean, this@ExerciseMainActivity)
                            )
                        } else {
                            uploading = false
                        }
                    }
                }
            }
        } else {
            uploading = false
        }
    }

    /**
     * 压缩全部图片
     */
    private fun compressAllPic(beans: List<ImageBean>) {
        // Runs on a worker thread; the class-wide lock makes overlapping batches compress one
        // after another. Uploaded images and the add tile are skipped, and an existing thumbnail
        // is reused. compressPath is set through runOnUiThread, and since those posts queue ahead
        // of the final one, tryUploadPic sees every path.
        synchronized(ExerciseMainActivity::class.java) {
            for (imgBean in beans) {
                if ("empty_add" != imgBean.localPath && (imgBean.fileUrl.isNullOrEmpty())) {
                    val localPath = imgBean.localPath
                    if (localPath.isNullOrEmpty()) {
                        continue
                    }
                    val tempFile = File(AppFileUtil.getThumbnailPath(File(localPath)))
                    if (!tempFile.exists()) {
                        BitmapUtils.compressPicToFile(File(localPath), tempFile, HlsApp.instance.screenWidth, HlsApp.instance.screenHeight, 2 * 1024 * 1024)
                    }
                    val compressed = tempFile.absolutePath
                    runOnUiThread { imgBean.compressPath = compressed }
                }
            }
        }
        runOnUiThread {
            tryUploadPic()
            mHandler.sendEmptyMessageDelayed(UPDATE_IMAGE_STATUS, 100)
        }
    }

    /* * 上传图片
     */
    private fun tryUploadPic() {
        // Trial sessions upload nothing. A missing signature, or one whose expire time in seconds
        // has passed, is requested first and the observer resumes the chain; expire 0 is treated
        // as not expiring.
        if (param.tryDo != 0) {
            // 体验模式
            return
        }
        uploading = true
        val aliossSign = productsViewModel.aliossSignLiveData.value
        if (aliossSign == null) {
            productsViewModel.getAliossSignature("paper")
        } else {
            // 签名已过期时重新获取
            val systemTime = AppUtil.getServerTime() / 1000
            if (aliossSign.expire != 0L && systemTime >= aliossSign.expire) {
                productsViewModel.getAliossSignature("paper")
            } else {
                uploadPic(countSuccess)
            }
        }
    }

    /********************************************
     * Audio
     * /////////////////////////////////////////////////////////////////////////
     */
    private fun updateAudioView() {
        // Only the playing state shows the pause icon.
        when (audioStatus) {
            0 -> findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_audio_play)
            1 -> findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_audio_pause)
            2 -> findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_audio_play)
            3 -> findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_audio_play)
            4 -> findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_audio_play)
        }
    }

    /**
     * The player is created lazily with its listeners. onPrepared starts playback only if status
     * is still 1, so a pause during preparation holds, and starts a 24-hour countdown used as a
     * one-second progress ticker. Completion and errors release the player through stopAudio,
     * which resets status to 0.
     */
    private fun playAudio() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setOnPreparedListener {
                audioDuration = mediaPlayer!!.duration
                findViewById<AppCompatSeekBar>(R.id.seek_bar_audio).max = audioDuration
                if (audioStatus == 1) mediaPlayer?.start()
                handleAudioTime(0)
                startAudioTimer((24 * 60 * 60 * 1000).toLong())
            }
            mediaPlayer!!.setOnCompletionListener {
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
        // A failing setDataSource or prepareAsync releases the player and tells the user.
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.setDataSource(curPaperQuestion.topic?.audio)
            }
            if (mediaPlayer != null) {
                mediaPlayer?.prepareAsync()
            }
        } catch (e: Exception) {
            stopAudio()
            updateAudioView()
            ToastUtil.showToastShort("音频播放失败")
        }
    }

    private fun stopAudio() {
        // stop() can throw in some player states, so only stop is guarded and release always
        // runs. The player is always nulled afterwards, so the next play builds a new one.
        if (audioStatus != 0) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer?.stop()
                }
            } catch (e: Exception) {
            }
            mediaPlayer?.release()

            mediaPlayer = null
            // Status 0 makes the next tap on the audio icon go to playAudio with a new player.
            audioStatus = 0
            cancelAudioTimer()
        }
    }

    private fun startAudioTimer(ms: Long) {
        // Cancelling first leaves a single ticker updating the seek bar.
        audioTimer?.cancel()
        audioTimer = object : CountDownTimer(ms, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                handleAudioTime(mediaPlayer?.currentPosition ?: 0)
            }

            override fun onFinish() {
            }
        }
        audioTimer?.start()
    }

    /**
     * Formats position and duration as mm:ss: 75500 ms of 180000 gives "01:15/03:00". It shares sb
     * with fillData and updateAnswer.
     */
    internal fun handleAudioTime(curPos: Int) {
        if (timeDF == null) {
            timeDF = DecimalFormat("00")
        }
        if (!seekbarDrag) {
            findViewById<AppCompatSeekBar>(R.id.seek_bar_audio).progress = curPos
        }
        var cp = curPos / 1000
        val curPosMin = cp / 60
        val curPosSec = cp % 60
        var duration = audioDuration / 1000
        val durationMin = duration / 60
        val durationSec = duration % 60
        sb.setLength(0)
        sb.append(timeDF!!.format(curPosMin)).append(":")
                .append(timeDF!!.format(curPosSec)).append("/")
                .append(timeDF!!.format(durationMin)).append(":")
                .append(timeDF!!.format(durationSec))
        findViewById<TextView>(R.id.tv_audio_time).text = sb.toString()
    }

    private fun cancelAudioTimer() {
        audioTimer?.cancel()
        audioTimer = null
    }

    /**
     * Skipped when disabled. A logged-in user's mobile longer than eight characters keeps its
     * first three characters and those from index 7 on, with four asterisks between; an empty one
     * is replaced by the app name. Logged out, only the app name is drawn.
     */
    private fun addWaterMark() {
        if (disablePaperWaterMark == true) {
            return
        }
        var mobile: String? = null
        if (loginState) {
            mobile = NetDataManager.getUserInfoBean()!!.mobile
        }
        if (StringUtil.isEmpty(mobile)) {
            mobile = HlsApp.instance.appName
        } else if (mobile != null && mobile.isNotEmpty() && mobile.length > 8) {
            mobile = mobile.substring(0, 3) + "****" + mobile.substring(7)
        }
        val arr = java.util.ArrayList<String>()
        arr.add(" " + HlsApp.instance.appName + " ")
        if (loginState) {
            arr.add(mobile!!)
        }
        findViewById<FrameLayout>(R.id.fl_water_mark).background = WaterMarkBg(mThis, arr, -30, 13)
    }

    /**
     * For request 5 the grid is rebuilt: uploaded attachments first, counted in countSuccess as
     * the uploaded prefix, then each new file that exists and has a whitelisted extension.
     * realPath is preferred over path, and a path not starting with "/" is resolved as a URI. A
     * missing file sends the user to the settings screen.
     */
    @Deprecated("syntax")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 图片选择结果回调
        if (RESULT_OK == resultCode) {
            if (requestCode == 5) {
                val selectList: ArrayList<LocalMedia>? = PictureSelector.obtainSelectorList(data)
                if (!selectList.isNullOrEmpty()) {
                    imageDatas.clear()

                    if (attachs.isNullOrEmpty())
                        countSuccess = 0
                    else {
                        /*已上传的图片*/
                        attachs
                            ?.filter { !it.isNullOrEmpty() }
                            ?.forEach {
                                val imageBean = ImageBean()
                                imageBean.fileUrl = it
                                imageDatas.add(imageBean)
                            }
                        countSuccess = attachs!!.size
                    }

                    selectList.forEach {
                        val imageBean = ImageBean()
                        var path: String = if (it.realPath.isNullOrEmpty()) it.path
                        else {
                            if (it.realPath.isNotEmpty()) {
                                it.realPath
                            } else it.path
                        }
                        if (!path.startsWith("/")) path = FileUriUtils(mThis).getFilePathByUri(Uri.parse(path))
                        val file = File(path)
                        if (file.exists()) {
                            if (AppUtil.isWhiteListImgFormat(file.extension)) {
                                imageBean.localPath = path
                                imageBean.localMedia = it
                                imageDatas.add(imageBean)
                            } else {
                                AppUtil.showImgsNotWhiteList(file.name)
                            }
                        } else {
                            ToastUtil.showToastShort("照片读取失败，请重新开启一下存储权限")
                            SystemUtil.goIntentSetting(this)
                        }
                    }

                    // imgCount covers both earlier and newly picked images.
                    imgCount = imageDatas.size
                    // The "empty_add" tile is added only below MAX_NUMBER (6). Five images give six
                    // entries, images plus tile. Six images give no tile.
                    if (imageDatas.size < MAX_NUMBER) {
                        val imgAdd = ImageBean()
                        imgAdd.localPath = "empty_add"
                        imageDatas.add(imgAdd)
                    }
                    imageAdapter.notifyDataSetChanged()
                    changePicCount()

                    // Real sessions compress a snapshot of the list on a new thread, which then
                    // starts uploading; trial sessions use local paths as URLs and count every
                    // image as uploaded.
                    if (param.tryDo == 0) {
                        // 批量压缩一下
                        val beans = ArrayList(imageDatas)
                        object : Thread() {
                            override fun run() {
                                super.run()
                                compressAllPic(beans)
                            }
                        }.start()
                    } else {
                        imageDatas.filter { it.localPath != "empty_add" && it.fileUrl.isNullOrEmpty() }.forEach {
                            it.fileUrl = it.localPath
                            it.tryDo = 1
                        }
                        countSuccess = imgCount
                    }
                    answerChange = true
                    updateSubmitBtn()
                }
            }
        }
    }

    // mScrollType 非 0 时拦截所有触摸事件
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return if (mScrollType != 0) true else super.dispatchTouchEvent(ev)
    }

    /********************************************
     * TextWatcher
     * /////////////////////////////////////////////////////////////////////////
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Editing a subjective answer back to exactly the saved text does not by itself mark a change.
     */
    override fun afterTextChanged(s: Editable?) {
        if (!this::curPaperQuestion.isInitialized) return
        if (doType == 0 && !curPaperQuestion.isObjective) {
            if (curPaperQuestion.answer != null && !curPaperQuestion.answer.answer2.isNullOrEmpty() && curPaperQuestion.answer?.answer2 == s.toString()) {
                return
            }
        }
        answerChange = true
        updateSubmitBtn()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun onBackPressed() {
        // Leaving class work in answering mode asks first, and only choice -1 finishes. Other real
        // sessions try the report before going back; trial sessions open it directly, once, after
        // something was answered.
        if (!mPaperArrList.isNullOrEmpty()) {
            if (param.tryDo == 0) {
                if (doType == 0 && param.serviceType == ExerciseMainParamBean.serviceTypeClassWork) {
                    IDialog.getInstance()
                        .showChooseDialog(mThis, null, "当前未提交试卷，是否继续退出？", true, "继续做题", "我要退出") {
                            if (-1 == it) finish()
                        }
                } else {
                    gotoExerciseReport()
                    super.onBackPressed()
                }
            } else {
                if (param.doType == 0 && hasSubmitted && !hasShowedReport) {
                    hasShowedReport = true
                    param.doType = 1
                    ExerciseReportActivity.start(mThis, param, mPaperArrList, mPaperInfo)
                }
                super.onBackPressed()
            }
        } else
            super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Taken again each time the screen returns in answering mode.
        if (doType == 0 && !mPaperArrList.isNullOrEmpty())
            startRecordTime = AppUtil.getServerTime()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun setLayoutParams() {
        // Only pad layouts update the answer sheet's span count.
        if (!AppUtil.isFitPadUI()) {
            return
        }
        if (mCardSheetDialog != null) mCardSheetDialog!!.updateSpanCount()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutParams()
    }

    /**
     * Stops audio, posts that answers changed and tries the report. Class work and product papers
     * save curIndex under the key initData reads: a saved 4 comes back as gotoIndex 4, curIndex 3,
     * and nextEx shows index 4 again. Then the companion lists, the pager listener and the handler
     * messages are cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopAudio()
        cancelAudioTimer()
        if (hasSubmitted) {
            EventBus.getDefault().post(EventEntity("exercise_submit_answer_change", null))
            // 退出时展示解析
            gotoExerciseReport()
        }
        if ((param.serviceType == ExerciseMainParamBean.serviceTypeClassWork || param.serviceType == ExerciseMainParamBean.serviceTypeProdPaper) && param.doType == 0 && !mPaperArrList.isNullOrEmpty()) {
            ExerciseSPUtil.saveInteger("paperFlowID${param.paperFlowID}", curIndex)
        }
        sAnswerList = null
        sPaperArrList = null
        findViewById<SingleViewPager>(R.id.paper_move_pager).setMoveGestureListener(null)
        ExerciseUtil.clearExerciseRecord()
        mHandler.removeCallbacksAndMessages(null)

        if (collectExerciseChange)
            EventBus.getDefault().post(EventEntity("collect_exercise_change", null))
    }

    /**
     * Events from other screens: a jump from the mistake list, note likes, and note creation,
     * edits and deletion, all applied to the current question.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: EventEntity) {
        when (event.key) {
            "mistake_exercise_position" -> {
                // The event value must be an Int index into the queue.
                tryGotoPosition(event.value as Int)
            }
            "like_exercise_note" -> {
                findViewById<RecyclerView>(R.id.rv_my_note).adapter?.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rv_other_note).adapter?.notifyDataSetChanged()
            }
            "add_exercise_note" -> {
                // 新建笔记
                paperViewModel.getMyExerciseNotes(curPaperQuestion.ID)
            }
            "update_exercise_note" -> {
                val bean = event.value as ExerciseNoteBean
                // The cached note with the same ID takes the new visibility and content; fillNote
                // handed that cached list to the adapter, so redrawing shows the change.
                myNotesMap[curPaperQuestion.ID]?.firstOrNull { bean.ID == it.ID }?.let {
                    it.isPublic = bean.isPublic
                    it.content = bean.content
                }
                findViewById<RecyclerView>(R.id.rv_my_note).adapter?.notifyDataSetChanged()
            }
            "delete_exercise_note" -> {
                val bean = event.value as ExerciseNoteBean

                // Removal relies on ExerciseNoteBean equality; once the list is empty the header
                // is hidden.
                myNotesMap[curPaperQuestion.ID]?.remove(bean)
                findViewById<RecyclerView>(R.id.rv_my_note).adapter?.notifyDataSetChanged()
                if (ListUtil.isEmpty(myNotesMap[curPaperQuestion.ID])) findViewById<TextView>(R.id.tv_my_note).visibility = View.GONE
            }
        }
    }
}
