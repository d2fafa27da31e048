/*
 * Runs a question-by-question exercise screen for a video, first in answering mode (doType 0) and
 * then in parse mode (doType 1). initData reads the video ID, exercise IDs and skip flag from the
 * intent and calls refreshData, which asks PaperViewModel for the questions. When they arrive,
 * nextEx moves curIndex from -1 to 0 and fillData renders the current question. Buttons,
 * horizontal swipes and auto-next all go through submitEx, which stores the current choice on the
 * question bean and then moves through changeEx to prevEx or nextEx. On the last question,
 * submitAnswers sends every stored answer through StudyViewModel; its result calls
 * showExerciseParse, which replays the list from the start in parse mode.
 */
package com.dallalor.zenratia.ui.paper.video_point

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.SwitchButton
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.req.ReqVideoPointAnswer
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.paper.AnswerOptionBean
import com.dallalor.zenratia.ui.paper.main.ExerciseFeedbackActivity
import com.dallalor.zenratia.ui.paper.main.PaperAnswerOptionAdapter
import com.dallalor.zenratia.ui.paper.main.PaperShareDialog
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.TextImgUrlUtils
import com.dallalor.zenratia.viewmodel.PaperViewModel
import com.dallalor.zenratia.viewmodel.StudyViewModel
import com.dallalor.zenratia.widget.WaterMarkBg

import kotlin.math.abs

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoPointExerciseActivity : AppBaseActivity() {

    /**
     * Both view models are scoped to this activity and built lazily on first use, which happens in
     * netDataObserver and refreshData.
     */
    private val paperViewModel by lazy {
        ViewModelProvider(this).get(PaperViewModel::class.java)
    }
    private val studyViewModel by lazy {
        ViewModelProvider(this).get(StudyViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Read from the "arg2" extra and defaulting to 1. A value of 1 shows the back text and lets
     * back presses leave while answering.
     */
    var isSkip: Int = 0
    lateinit var videoID: String
    /**
     * The IDs requested from the server. Their count also decides whether dispatchTouchEvent feeds
     * the gesture detector.
     */
    lateinit var exerciseIDs: ArrayList<String>
    /**
     * Stays null until the question LiveData delivers. Its order sets what curIndex points at, and
     * submitEx finishes the screen while it is null.
     */
    var mPaperArrList: ArrayList<ExerciseItemBean>? = null
    lateinit var curPaperQuestion: ExerciseItemBean
    /**
     * -1 means no question is shown yet. nextEx pre-increments, so the first call lands on index
     * 0.
     */
    var curIndex: Int = -1
    /**
     * Only showExerciseParse changes this, from 0 to 1; nothing shown here sets it back to 0.
     */
    var doType = 0  //0:解题 1:查看解析

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation from saved state the screen closes instead of restoring, and the gesture
        // setup below is skipped.
        if (savedInstanceState != null) {
            finish()
            return
        }
        // Swipe thresholds in pixels: at least 85dp of horizontal travel, less than 50dp of
        // vertical drift, and both ends inside a band from the status title bar height to the
        // screen height minus the bottom tab height.
        flingXDistance = resources.getDimensionPixelSize(R.dimen.d_85dp)
        moveYDeltaMax = resources.getDimensionPixelSize(R.dimen.d_50dp)
        minTouchY = resources.getDimensionPixelSize(R.dimen.titlebar_height_status)
        maxTouchY = HlsApp.getInstance().screenHeight -
                resources.getDimensionPixelSize(R.dimen.bottom_tab_height)
        mGestureDetector = GestureDetector(this,
                object : GestureDetector.SimpleOnGestureListener() {
                    // Each new touch clears isFling, so taps work again after a swipe. For a
                    // non-null event this returns the base result.
                    override fun onDown(e: MotionEvent?): Boolean {
                        isFling = false
                        var isNeedHandle = true
                        if (e == null) {
                            isNeedHandle = false
                        }
                        if (isNeedHandle) {
                            return super.onDown(e)
                        }
                        return false
                    }

                    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                        return if (e1 == null || e2 == null) {
                            false
                        } else super.onScroll(e1, e2, distanceX, distanceY)

                    }

                    // Swipes are ignored when either event is null, when the gesture switch is
                    // off, or while the settings mask is visible.
                    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                        var isNeedHandle = true
                        if (e1 == null || e2 == null) {
                            isNeedHandle = false
                        }
                        if (!gestureSwitchEx) {
                            isNeedHandle = false
                        }
                        if (findViewById<LinearLayout>(R.id.ll_setting_mask).visibility == View.VISIBLE) {
                            isNeedHandle = false
                        }
                        if (isNeedHandle) {
                            // Set before navigating. The finger-up that ends the swipe can also
                            // reach a click listener, and onClick and clickOption return early
                            // until the next onDown.
                            isFling = true
                            val fy = e1!!.rawY
                            val ey = e2!!.rawY
                            val diffX = e2.rawX - e1.rawX
                            //手势滑动触发区域
                            val hasXDist = Math.abs(ey - fy) < moveYDeltaMax
                                    && fy >= minTouchY && fy <= maxTouchY
                                    && ey >= minTouchY && ey <= maxTouchY
                                    && Math.abs(diffX) > flingXDistance
                            // Example at density 3, where the threshold is 255px: going from x=800
                            // to x=400 (diffX -400) with 30px of drift moves to the next question,
                            // and going from 400 to 800 moves back.
                            if (hasXDist) {
                                if (diffX < 0) {
                                    submitEx(false)
                                } else {
                                    submitEx(true)
                                }
                            }
                            return super.onFling(e1, e2, velocityX, velocityY)
                        }
                        return false
                    }
                })
    }

    /**
     * Stays null until onCreate builds it, so the safe call below does nothing before then.
     */
    var mGestureDetector: GestureDetector? = null

    var flingXDistance = 0
    var moveYDeltaMax: Int = 0
    var minTouchY: Int = 0
    var maxTouchY: Int = 0
    /**
     * True from a recognised swipe until the next onDown.
     */
    var isFling = false

    /**
     * When there is more than one exercise ID, each event is also shown to the gesture detector.
     * Its return value is ignored, so normal dispatch to the views still happens.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (exerciseIDs.size > 1) {
            mGestureDetector?.onTouchEvent(ev)
        }
        return super.dispatchTouchEvent(ev)

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_video_point_exercise
    }

    /**
     * The "arg" and "arg1" extras are required, and the !! throws if either is missing. The
     * question load starts at the end, after the settings views are initialised.
     */
    override fun initData() {
        super.initData()
        intent.let {
            videoID = it.getStringExtra("arg")!!
            exerciseIDs = it.getStringArrayListExtra("arg1")!!
            isSkip = it.getIntExtra("arg2", 1)
        }
        if (isSkip == 1) {
            findViewById<TextView>(R.id.tv_back).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_back).visibility = View.INVISIBLE
        }
        loadPageHolder = LoadPageHolder(findViewById<RelativeLayout>(R.id.rl_container))
        loadPageHolder.setBackgroundClickEnable(false, true)
        addWaterMark()
        // The stored font size defaults to 15. The middle size is marked selected when it equals
        // 15, and the large size for any other value.
        fontSize = SharePreferencesUtil.getInteger("paper_font_size", 15)
        findViewById<SwitchButton>(R.id.switch_button_auto).setOpened(autoNextEx)
        findViewById<SwitchButton>(R.id.switch_button_gesture).setOpened(gestureSwitchEx)
        findViewById<TextView>(R.id.tv_font_size_middle).isSelected = fontSize == 15
        findViewById<TextView>(R.id.tv_font_size_large).isSelected = fontSize != 15
        refreshData()
        setLayoutParams()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pre).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_feedback_err).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_content_container).setOnClickListener(this)
        netDataObserver()
    }

    /**
     * Called from bindEvent, so every observer is bound to this activity's lifecycle before data
     * comes back.
     */
    private fun netDataObserver() {
        // Errors are routed by request type. A "submitQuestion" error is deliberately matched and
        // left without effect.
        paperViewModel.errorLiveData.observe(this) { bean ->
            when (bean.type) {
                "getPaperQuestions" -> {
                    showEmptyOrError(loadPageHolder, bean)
                }
                "submitQuestion" -> {

                }
            }
        }
        // The list is stored even when it is empty. A null or empty list shows the empty state
        // instead of a question.
        paperViewModel.paperQuestionsLiveData.observe(this) { bean ->
            mPaperArrList = bean
            if (!bean.isNullOrEmpty()) {
                showExerciseView()
            } else {
                showEmptyOrError(loadPageHolder)
            }
        }
        // Extra info is matched back to its question by ID, because the reply can arrive after the
        // user has moved on. The error-rate label is then redrawn for whatever question is
        // current.
        paperViewModel.exerciseExtraInfoLiveData.observe(this) { bean ->
            bean?.let {
                val question = getQuestion(bean.exerciseID)
                question?.let {
                    question.extraInfo = bean
                    updateErrPercentView()
                }
            }
        }
        // A failed submission only dismisses the progress dialog. The screen stays in answering
        // mode, so the user can submit again.
        studyViewModel.errorLiveData.observe(this) { bean ->
            when (bean.type) {
                "submitVideoExerciseAnswers" -> {
                    dismissProgressDialog()
                }
            }
        }
        studyViewModel.submitVideoExerciseAnswerLiveData.observe(this) { res ->
            dismissProgressDialog()
            // A single question goes straight to its parse. Several questions first show a
            // right/wrong summary built from each returned status, where 1 means right and 0
            // wrong; the unmarked non-objective ones (2) count as neither.
            if (res.question.size == 1) {
                showExerciseParse()
            } else {
                var rightCount = 0
                res.question.forEach {
                    if (it.status == 1) {
                        rightCount++
                    }
                }
                // Example: returned statuses [1, 0, 2] give one right and one wrong, and the
                // status-2 question appears in neither count.
                val content = "您本次作答，正确${rightCount}道题，错误${res.question.count { it.status == 0 }}题，是否查看解析"
                // The buttons are "back to video" and "view parse". Any result other than the
                // parse button closes the screen.
                IDialog.getInstance().showChooseDialog(mThis, null, content, true,
                        "返回视频", "查看解析") { v ->
                    // -1: the "查看解析" button
                    if (-1 == v) {
                        showExerciseParse()
                    } else {
                        finish()
                    }
                }
            }
        }
    }

    /**
     * curIndex is still -1 here, so nextEx shows the first question.
     */
    private fun showExerciseView() {
        loadPageHolder.loadState = LoadPageHolder.LoadState.SUCCESS
        nextEx()
        findViewById<TextView>(R.id.tv_question_total).text = mPaperArrList?.size.toString()
    }

    /**
     * Linear search by ID. Returns null when the list is null or nothing matches.
     */
    private fun getQuestion(exerciseID: String): ExerciseItemBean? {
        mPaperArrList?.let {
            it.forEach { item ->
                if (item.ID == exerciseID) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * The reply arrives through paperQuestionsLiveData or errorLiveData, both observed in
     * netDataObserver.
     */
    override fun refreshData() {
        super.refreshData()
        paperViewModel.getPaperQuestions(exerciseIDs)
        loadPageHolder.loadState = LoadPageHolder.LoadState.LOADING
    }

    /**
     * Renders curPaperQuestion according to doType. lastQuestionType and lastStem cache what is
     * already on screen, so the type label and question WebView are only rebuilt when they change.
     */
    private fun fillData() {
        updateErrPercentView()
        if (lastQuestionType != curPaperQuestion.questionType) {
            findViewById<TextView>(R.id.tv_question_types).text =
                    AppUtil.getExerciseTypeText(curPaperQuestion.questionType)
            lastQuestionType = curPaperQuestion.questionType
        }
        // Parse mode shows a seal for the stored answerStatus: 0 shows the error seal, 1 the
        // correct seal, and anything else, including no stored answer or status 2, the not-done
        // seal.
        if (doType == 1) {
            findViewById<ImageView>(R.id.iv_do_status).visibility = View.VISIBLE
            val answer = curPaperQuestion.answer
            when (answer?.answerStatus) {
                0 -> {
                    findViewById<ImageView>(R.id.iv_do_status)
                            .setImageResource(R.drawable.icon_paper_seal_error)
                }
                1 -> {
                    findViewById<ImageView>(R.id.iv_do_status)
                            .setImageResource(R.drawable.icon_paper_seal_corret)
                }
                else -> {
                    findViewById<ImageView>(R.id.iv_do_status)
                            .setImageResource(R.drawable.icon_paper_seal_notdo)
                }
            }
            val lp = findViewById<WebView>(R.id.web_view_question).layoutParams
            if(lp is ViewGroup.MarginLayoutParams){
                lp.topMargin = 0
            }
        } else {
            findViewById<ImageView>(R.id.iv_do_status).visibility = View.GONE
            val lp = findViewById<WebView>(R.id.web_view_question).layoutParams
            if(lp is ViewGroup.MarginLayoutParams){
                lp.topMargin = resources.getDimensionPixelSize(R.dimen.d_5dp)
            }
        }

        // sb is shared with updateAnswer, so it is cleared first. For example, curIndex 2 gives
        // "3/", and the total is shown in a separate view.
        sb.setLength(0)
        sb.append(curIndex + 1).append("/")
        findViewById<TextView>(R.id.tv_question_position).text = sb.toString()
        var scroll = false
        // The stem is reloaded only when it differs from the one already shown. Only a new stem
        // scrolls the page back to the top.
        if (lastStem != curPaperQuestion.stem) {
            AppUtil.setPaperWebView(findViewById(R.id.web_view_question))
            findViewById<WebView>(R.id.web_view_question).setOnLongClickListener {
                true
            }
            findViewById<WebView>(R.id.web_view_question).isLongClickable = false
            findViewById<WebView>(R.id.web_view_question).visibility = View.VISIBLE
            findViewById<WebView>(R.id.web_view_question).loadDataWithBaseURL(null,
                    AppUtil.getPaperHtmlData(curPaperQuestion.stem),
                    "text/html", "utf-8", null)
            scroll = true
            lastStem = curPaperQuestion.stem
        }
        // answerChange is reset after rendering, so showing a question never counts as a change.
        // Only a later tap in clickOption sets it again.
        updateAnswer()
        answerChange = false
        if (scroll) {
            findViewById<NestedScrollView>(R.id.scroll_view).fullScroll(ScrollView.FOCUS_UP)
        }
        updateNextText()

        // The error rate is requested only when logged in and in parse mode. The reply comes back
        // through exerciseExtraInfoLiveData.
        if (loginState && doType > 0) {
            val exerciseID = curPaperQuestion.ID
            paperViewModel.getExerciseExtraInfo(exerciseID)
        }
    }

    /**
     * Rebuilt for each objective question in updateAnswer. clickOption notifies it after changing
     * the checks.
     */
    lateinit var optionAdapter: PaperAnswerOptionAdapter
    /**
     * Sets the button labels. While answering, the last question, or the only one, gets "submit
     * answer" and earlier ones get "next question". In parse mode, a single question gets "keep
     * watching video"; otherwise the labels are previous and next.
     */
    private fun updateNextText() {
        if (!this::curPaperQuestion.isInitialized) {
            return
        }
        if (doType == 0) {
            if (mPaperArrList!!.size == 1) {
                findViewById<TextView>(R.id.tv_pre).visibility = View.GONE
                findViewById<TextView>(R.id.tv_next).text = "提交答案"
            } else {
                if (curIndex < mPaperArrList!!.size - 1) {
                    findViewById<TextView>(R.id.tv_next).text = "下一题"
                } else {
                    findViewById<TextView>(R.id.tv_next).text = "提交答案"
                }
            }
        } else {
            if(mPaperArrList!!.size == 1){
                findViewById<TextView>(R.id.tv_pre).visibility = View.GONE
                findViewById<TextView>(R.id.tv_next).text = "继续看视频"
            }else{
                findViewById<TextView>(R.id.tv_pre).text = "上一题"
                findViewById<TextView>(R.id.tv_next).text = "下一题"
            }
        }
    }

    private fun updateAnswer() {
        //选项
        if (curPaperQuestion.isObjective()) {
            // answer1 holds the selected option indexes. For example, [0, 2] with four options
            // checks the first and third and clears the rest.
            val answer: ArrayList<Int>? = curPaperQuestion.answer?.answer1
            val options = curPaperQuestion.options
            if (!options.isNullOrEmpty()) {
                val oCount = options.size
                for (ix in 0 until oCount) {
                    options[ix].check = answer != null && answer.contains(ix)
                }
            }
            optionAdapter = PaperAnswerOptionAdapter()
            optionAdapter.data = options
            // The click listener is attached only while answering. In parse mode the options show
            // the stored choice but cannot be changed.
            if (doType == 0) {
                optionAdapter.setOnItemClickListener { adapter, view1, position ->
                    val option = options[position]
                    clickOption(option)
                }
            }
            findViewById<RecyclerView>(R.id.rv_answer_option).adapter = optionAdapter
            findViewById<RecyclerView>(R.id.rv_answer_option).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_objective_standard).visibility = View.VISIBLE
            //正确答案
            var standardAnswer = ""
            try {
                // Reference entries are option indexes converted with toInt and mapped into the
                // letter string. Types 1 and 3 use only the first entry; type 2 joins all of them,
                // so ["0","2"] gives "A,C". Any exception, such as an empty type 2 list reaching
                // deleteCharAt(-1), is logged and leaves the label with an empty answer.
                when (curPaperQuestion.questionType) {
                    1, 3 -> {
                        val reference = curPaperQuestion.reference
                        reference?.let {
                            if (reference.isNotEmpty()) {
                                val ix = curPaperQuestion.reference[0]
                                standardAnswer =
                                        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[ix.toInt()].toString()
                            }
                        }

                    }
                    2 -> {
                        sb.setLength(0)
                        val reference = curPaperQuestion.reference
                        reference.forEach {
                            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[it.toInt()]).append(",")
                        }
                        sb.deleteCharAt(sb.length - 1)
                        standardAnswer = sb.toString()
                    }
                }
            } catch (e: Exception) {
                LogUtil.writeDebug("异常了:$e")
            }
            findViewById<TextView>(R.id.tv_standard_answer).text =
                    "正确答案: $standardAnswer"
        } else {
            findViewById<RecyclerView>(R.id.rv_answer_option).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_objective_standard).visibility = View.GONE
        }
        //解析
        if (curPaperQuestion.parse != null && curPaperQuestion.parse.isNotEmpty()) {
            AppUtil.setPaperWebView(findViewById(R.id.web_view_analyze))
            findViewById<WebView>(R.id.web_view_analyze).setOnLongClickListener {
                true
            }
            findViewById<WebView>(R.id.web_view_analyze).isLongClickable = false
            findViewById<TextView>(R.id.tv_analyze).visibility = View.GONE
            findViewById<WebView>(R.id.web_view_analyze).visibility = View.VISIBLE
            findViewById<WebView>(R.id.web_view_analyze).loadDataWithBaseURL(null,
                    AppUtil.getPaperHtmlData(curPaperQuestion.parse),
                    "text/html", "utf-8", null)
        } else {
            findViewById<WebView>(R.id.web_view_analyze).visibility = View.GONE
            findViewById<TextView>(R.id.tv_analyze).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_analyze).text = "暂无解析"
        }
        handleAnswerContainer()
    }

    /**
     * Ignored after a swipe and in parse mode. Type 2 toggles the tapped option, so several can be
     * selected. Any other objective type keeps only the tapped option checked, and may also
     * schedule auto-next.
     */
    private fun clickOption(option: AnswerOptionBean) {
        if (isFling) return
        if (doType > 0) {
            return
        }
        if (curPaperQuestion.questionType == 2) {
            option.check = !option.check
        } else {
            curPaperQuestion.options.forEach {
                it.check = option == it
            }
            if (autoNextEx) {
                autoNext()
            }
        }
        // This makes the next submitEx store the current selection on the question.
        answerChange = true
        optionAdapter.notifyDataSetChanged()
        handleAnswerContainer()
        updateNextText()
    }

    var answerChange = false

    /**
     * The 100 ms delay is debounced: removing any pending run first means rapid taps on options
     * schedule only one advance.
     */
    private fun autoNext() {
        HlsApp.getInstance().mHandler?.removeCallbacks(autoNextRunnable)
        HlsApp.getInstance().mHandler?.postDelayed(autoNextRunnable, 100L)
    }

    /**
     * Stores the answer and moves on. On the last of several questions, changeEx does not move
     * while answering, so submission waits for the next button; a single question is submitted
     * right away.
     */
    private val autoNextRunnable = Runnable {
        submitEx(false)
        if (mPaperArrList!!.size == 1) {
            submitAnswers()
        }
    }

    /**
     * Each question must contribute one entry for the request to be sent. Example: with three
     * questions where one objective question has no selection, two entries do not match three, and
     * a "you still have unanswered questions" toast is shown instead.
     */
    private fun submitAnswers() {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        // Only questions whose recorded answer has at least one selected index are included, and
        // every non-objective question, which has nothing to select here, goes in with status 2.
        val req = ReqVideoPointAnswer()
        req.question = ArrayList()
        req.videoID = videoID
        mPaperArrList?.let {
            for (ebean in it) {
                if (!ebean.isObjective()) {
                    val st = ReqVideoPointAnswer.AnswerStatus()
                    st.ID = ebean.ID
                    st.status = 2
                    st.answer = ArrayList()
                    req.question.add(st)
                    continue
                }
                val answer = ebean.answer
                answer?.let {
                    if (it.answer1 != null && it.answer1.isNotEmpty()) {
                        val st = ReqVideoPointAnswer.AnswerStatus()
                        st.ID = ebean.ID
                        st.status = it.answerStatus
                        st.answer = it.answer1
                        req.question.add(st)
                    }
                }
            }
        }
        // The progress dialog is dismissed by either the submit result observer or the submit
        // error observer.
        if (req.question.size == mPaperArrList!!.size) {
            showProgressDialog()
            studyViewModel.submitVideoExerciseAnswers(req)
        } else {
            if(mPaperArrList!!.size == 1){
                ToastUtil.showToastShort("你还未完成作答")
            }else{
                ToastUtil.showToastShort("你还有题未完成作答")
            }
        }
    }

    /**
     * Clicks are dropped while isFling is set, so a swipe never also counts as a tap.
     */
    override fun onClick(v: View?) {
        if (isFling) return
        super.onClick(v)
        when (v?.id) {
            R.id.tv_back -> {
                // Back first closes the settings mask when it is open. Otherwise it goes through
                // onBackPressed, which may ignore the press while answering.
                if (findViewById<LinearLayout>(R.id.ll_setting_mask).visibility == View.VISIBLE) {
                    hideSettingPopWnd()
                } else {
                    onBackPressed()
                }
            }
            R.id.tv_pre -> {
                submitEx(true)
            }
            R.id.tv_next -> {
                // A pending auto-next is cancelled so the question does not move twice. isEnd is
                // computed before submitEx, because submitEx can move curIndex forward.
                HlsApp.getInstance().mHandler?.removeCallbacks(autoNextRunnable)
                val isEnd = curIndex == mPaperArrList!!.size - 1
                if (doType == 0) {
                    submitEx(false)
                    if (isEnd) {
                        submitAnswers()
                    }
                } else {
                    // In parse mode, next on the last question closes the screen instead of
                    // moving.
                    if (isEnd) {
                        finish()
                    } else {
                        submitEx(false)
                    }
                }
            }
            R.id.tv_share -> {
                val questionID = curPaperQuestion.ID
                // When the store topic ID is empty, the share falls back to the question ID. The
                // share text is taken from the stem HTML.
                var storeTopicID = curPaperQuestion.storeTopicID
                if (StringUtil.isEmpty(storeTopicID)) {
                    storeTopicID = questionID
                }
                val shareText: String =
                        TextImgUrlUtils.getTextAndImgsByHtml(curPaperQuestion.stem, null)
                val share = PaperShareDialog(mThis, questionID, storeTopicID, shareText)
                share.show()
            }
            // Sending feedback needs a login. Logged-out users are sent to the WeChat login
            // screen.
            R.id.tv_feedback_err -> {
                //反馈意见
                if (loginState) {
                    val exerciseID = curPaperQuestion.ID
                    ExerciseFeedbackActivity.start(mThis, exerciseID, curPaperQuestion.subjectID)
                } else {
                    LoginByWechatActivity.start(mThis)
                }
            }
        }
    }

    private fun hideSettingPopWnd() {
        findViewById<LinearLayout>(R.id.ll_setting_mask).visibility = View.GONE
    }

    /**
     * The answer and parse block is shown only in parse mode.
     */
    private fun handleAnswerContainer() {
        if (doType > 0) {
            findViewById<LinearLayout>(R.id.ll_answer_container).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_answer_container).visibility = View.GONE
        }
    }

    /**
     * Only read here: gestureSwitchEx gates onFling, and both of these values set the settings
     * switches in initData.
     */
    var gestureSwitchEx = true
    var fontSize = 15
    /**
     * Shared scratch buffer. Each user clears it with setLength(0) before appending.
     */
    var sb = StringBuilder()

    /**
     * At the first question it shows an "already the first" toast. At the last question, parse
     * mode with several questions shows "already the last", while answering mode stays put
     * silently.
     */
    private fun changeEx(isPrev: Boolean) {
        if (isPrev) {
            if (curIndex > 0) {
                prevEx()
            } else {
                ToastUtil.showToastShort("已经是第一题啦!")
            }
        } else {
            //是否走下一题
            if (curIndex == mPaperArrList!!.size - 1) {
                if (doType > 0) {
                    if (mPaperArrList!!.size != 1) {
                        ToastUtil.showToastShort("已经是最后一题啦!")
                    }
                }
            } else {
                nextEx()
            }
        }
    }

    /**
     * The single entry point for navigation. While answering, a changed selection is first stored
     * on the question as a PaperAnswerBean. A null list shows a "data error" toast and closes the
     * screen.
     */
    private fun submitEx(isPrev: Boolean) {
        //正在查看解析的时候直接去
        mPaperArrList?.let {
            if (doType > 0) {
                changeEx(isPrev)
            } else {
                if (answerChange) {
                    // With no network, neither the answer nor the move happens; only the toast is
                    // shown.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.showNetUnAvailableToast()
                        return
                    }
                    val answer = ArrayList<String>()
                    var status = 0
                    // The checked options are collected as index strings, for comparison with the
                    // reference entries.
                    var isNeedSubmit = curPaperQuestion.isObjective()
                    if (isNeedSubmit) {
                        val oSize = curPaperQuestion.options.size
                        for (ix in 0 until oSize) {
                            if (curPaperQuestion.options[ix].check) {
                                answer.add(ix.toString())
                            }
                        }
                        isNeedSubmit = answer.isNotEmpty()
                    }
                    if (!isNeedSubmit) {
                        if (!answerChange) {//没有变化的时候直接去下一题
                            changeEx(isPrev)
                            return
                        }
                    }
                    val answerBean = PaperAnswerBean()
                    //对错
                    if (curPaperQuestion.isObjective()) {
                        answerBean.type = 1
                        val reference = curPaperQuestion.reference
                        // Example: with reference ["1","3"], selecting options 1 and 3 gives
                        // status 1, and selecting only 1 fails the size check and gives 0.
                        // Non-objective questions get status 2 and no answer1.
                        val isRight = reference != null && answer.size == reference.size
                                && ListUtil.isEqualsContent(answer, reference)
                        status = if (isRight) {
                            1
                        } else {
                            0
                        }
                    } else {
                        status = 2
                    }
                    answerBean.exerciseID = curPaperQuestion.ID
                    answerBean.answerStatus = status
                    if (curPaperQuestion.isObjective()) {
                        val sAnswerList = ArrayList<Int>()
                        answer.forEach { selectIx ->
                            sAnswerList.add(selectIx.toInt())
                        }
                        // Unchecking every option still stores a bean here, with an empty answer1,
                        // which submitAnswers then treats as unanswered.
                        answerBean.answer1 = sAnswerList
                    }
                    // Stored on the bean, so going back redraws the selection in updateAnswer, and
                    // submitAnswers reads it later.
                    curPaperQuestion.answer = answerBean
                    changeEx(isPrev)
                } else {
                    changeEx(isPrev)
                }
            }
        } ?: run {
            ToastUtil.showToastShort("数据异常")
            finish()
        }
    }

    /**
     * Starts as null, so the first question always loads its stem.
     */
    private var lastStem: String? = null
    /**
     * Pre-decrements curIndex. changeEx calls this only when curIndex > 0.
     */
    private fun prevEx() {
        mPaperArrList?.let {
            if (it.isNotEmpty()) {
                curPaperQuestion = it[--curIndex]
                fillData()
            } else {
                finish()
            }
        } ?: finish()
    }

    /**
     * -1 makes fillData set the type label for the first question.
     */
    private var lastQuestionType = -1

    /**
     * Pre-increments curIndex. Callers call this only when there is a next question, or when
     * curIndex was just reset to -1.
     */
    private fun nextEx() {
        mPaperArrList?.let {
            if (it.isNotEmpty()) {
                curPaperQuestion = it[++curIndex]
                fillData()
            } else {
                finish()
            }
        } ?: finish()
    }

    /**
     * Switches to parse mode and restarts from the first question. The back text is shown even
     * when isSkip is 0, because back presses are always allowed in parse mode.
     */
    private fun showExerciseParse() {
        doType = 1
        curIndex = -1
        nextEx()
        findViewById<TextView>(R.id.tv_back).visibility = View.VISIBLE
    }

    /**
     * Only objective questions with a non-empty percent in their extra info show an error rate;
     * the label is blank otherwise.
     */
    private fun updateErrPercentView() {
        if (curPaperQuestion.isObjective()) {
            if (StringUtil.isEmpty(curPaperQuestion.extraInfo?.percent)) {
                findViewById<TextView>(R.id.tv_err_rate).text = ""
            } else {
                findViewById<TextView>(R.id.tv_err_rate).text = "答错率: ${curPaperQuestion.extraInfo?.percent}"
            }
        } else {
            findViewById<TextView>(R.id.tv_err_rate).text = ""
        }
    }

    var autoNextEx: Boolean = true

    /**
     * When logged in, a mobile longer than 8 characters keeps its first 3 characters and
     * everything from index 7 on, so "12345678901" becomes "123****8901". Logged-out users get
     * only the app name line.
     */
    private fun addWaterMark() {
        var mobile: String?
        if (loginState) {
            mobile = NetDataManager.userInfoBean!!.mobile
            if (mobile != null && mobile.isNotEmpty() && mobile.length > 8) {
                val sb = mobile.substring(0, 3)
                val eb = mobile.substring(7)
                mobile = "$sb****$eb"
            }
        } else {
            mobile = null
        }
        if (StringUtil.isEmpty(mobile)) {
            mobile = HlsApp.getInstance().appName
        }
        val strs = ArrayList<String>()
        strs.add(" " + HlsApp.getInstance().appName.toString() + " ")
        if (loginState) {
            strs.add(mobile!!)
        }
        findViewById<FrameLayout>(R.id.fl_water_mark).background = WaterMarkBg(mThis, strs, -30, 13)
    }

    /**
     * While answering with questions loaded, back works only when isSkip is 1 and is otherwise
     * ignored. Before the questions load, or with none, and in parse mode, back always works.
     */
    override fun onBackPressed() {
        if (doType == 0) {
            if (mPaperArrList != null && mPaperArrList!!.isNotEmpty()) {
                if (isSkip == 1) {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    companion object {

        /**
         * Shared by every caller of start, to reject launches less than 800 ms apart.
         */
        var lastTime: Long = 0
        /**
         * A call 500 ms after the last launch returns silently. lastTime is updated only when a
         * launch happens, and abs also rejects a clock that has gone back by less than 800 ms.
         */
        fun start(context: Context, videoID: String, ids: ArrayList<String>, isSkip: Int) {
            val nowTime = System.currentTimeMillis()
            if (abs(nowTime - lastTime) < 800) {
                return
            }
            if (NetworkUtil.isNetworkAvailable()) {
                lastTime = nowTime
                val intent = Intent(context, VideoPointExerciseActivity::class.java)
                intent.putExtra("arg", videoID)
                intent.putExtra("arg1", ids)
                intent.putExtra("arg2", isSkip)
                context.startActivity(intent)

            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    /**
     * Applies only to the pad layout. Screens under 400dp wide get 15dp of padding; wider ones get
     * 80dp in landscape and 40dp in portrait. For example, 1200px at density 2 is 600dp, which in
     * landscape gives 80dp.
     */
    private fun setLayoutParams() {
        if (AppUtil.isFitPadUI()) {
            val dm: DisplayMetrics = getResources().getDisplayMetrics()
            var padding = 0
            if (dm.widthPixels / dm.density < 400) {
                padding = resources.getDimensionPixelSize(R.dimen.d_15dp)
            } else {
                val dId: Int = if (PolyvScreenUtils.isLandscape(mThis)) {
                    R.dimen.d_80dp
                } else R.dimen.d_40dp
                padding = resources.getDimensionPixelSize(dId)
            }
            findViewById<TextView>(R.id.tv_pre).setPadding(padding, 0, padding, 0)
            findViewById<TextView>(R.id.tv_next).setPadding(padding, 0, padding, 0)
        }
    }

    /**
     * Orientation and size changes reach this activity here, so the button padding is worked out
     * again for the new width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutParams()
    }

    /**
     * EventBus delivers this on the main thread. The "add_exercise_note" event requests the notes
     * for the current question.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "add_exercise_note" -> {
                //去刷新笔记
                val exerciseID = curPaperQuestion.ID
                paperViewModel.getMyExerciseNotes(exerciseID)
            }
        }
    }
}
