package com.dallalor.zenratia.ui.exercise.main

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.LogUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.ui.paper.main.ExerciseNoteAdapter
import com.dallalor.zenratia.util.ExerciseSPUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * @Description 作业考测通用页面
 */
class ExerciseMainActivity : SelectImageBaseActivity(), TextWatcher {
    var collectExerciseChange = false
    private var doType = 0
    var isCloseTipSubmitPaper = false
    lateinit var jsCallbackQuestion: AppJsCallback
    lateinit var jsCallbackSubject: AppJsCallback
    private var loadPageHolder: LoadPageHolder? = null
    private var mPaperArrList: ArrayList<ExerciseIntro>? = null
    private var showNote = false
    private var smAnswerList: ArrayList<PaperAnswerBean>? = null
    private var smPaperArrList: ArrayList<ExerciseIntro>? = null
    private var showAnswerStatus = true

    companion object {
        private var sAnswerList: ArrayList<PaperAnswerBean>? = null
        private var sPaperArrList: ArrayList<ExerciseIntro>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored from saved state the page closes instead of rebuilding, because the
        // companion lists and the parsed intent state are held only in memory.
        if (savedInstanceState != null) {
            finish()
        }
    }

    override fun initData() {
        super.initData()
        jsCallbackSubject = AppJsCallback(mThis as Activity, findViewById<WebView>(R.id.web_view_subject))
        jsCallbackQuestion = AppJsCallback(mThis as Activity, findViewById<WebView>(R.id.web_view_question))
        ExerciseUtil.setExerciseWebImgClick(findViewById<WebView>(R.id.web_view_subject), jsCallbackSubject)
        ExerciseUtil.setExerciseWebImgClick(findViewById<WebView>(R.id.web_view_question), jsCallbackQuestion)
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    1 -> {
                        imageAdapter.notifyDataSetChanged()
                        // Counts images whose uploadIng is 1. The one-second re-post stops as soon
                        // as none are left.
                        var ingCount = 0
                        for (imageBean in imageDatas) {
                            if (imageBean.uploadIng == 1) {
                                ingCount++
                            }
                        }
                        // Keep refreshing while any image is still uploading
                        if (ingCount > 0) {
                            mHandler.sendEmptyMessageDelayed(1, 1000)
                        }
                    }
                    // Clears the submit-in-progress flag so a later submission is not blocked.
                    2 -> {
                        LogUtil.writeDebug("自动还原试卷提交状态")
                        submitPaperIng = false
                    }
                }
            }
        }
        // The cast throws if the "arg" extra is absent or of another type, so callers must always
        // supply it.
        param = intent.getSerializableExtra("arg") as ExerciseMainParamBean
        doType = param.doType
        if (doType == 1) {
            when (param.serviceType) {
                0 -> {
                    if (param.analysisType == 0) {
                        findViewById<TextView>(R.id.tv_act_title).text = "错题解析"
                    } else {
                        findViewById<TextView>(R.id.tv_act_title).text = "查看解析"
                    }
                }
                4 -> {
                    findViewById<TextView>(R.id.tv_act_title).text = "查看习题"
                    // Service type 4 only shows questions, so the answer status is turned off.
                    showAnswerStatus = false
                }
                else -> {
                    findViewById<TextView>(R.id.tv_act_title).text = "查看解析"
                }
            }
        } else {
            when (param.serviceType) {
                2 -> {
                    // The resume position is stored per paper flow, e.g. paperFlowID 12 reads key
                    // "paperFlowID12".
                    val key = "paperFlowID" + param.paperFlowID
                    val gotoIndex = ExerciseSPUtil.getInteger(key)
                    param.gotoIndex = gotoIndex
                    findViewById<TextView>(R.id.tv_act_title).text = "习题作业"
                }
                1 -> {
                    findViewById<TextView>(R.id.tv_act_title).text = "错题训练"
                }
                // Service type 3 restores the saved position but keeps the title from the layout.
                3 -> {
                    val key = "paperFlowID" + param.paperFlowID
                    val gotoIndex = ExerciseSPUtil.getInteger(key)
                    param.gotoIndex = gotoIndex
                }
                0 -> {
                    when (param.studyType) {
                        "3" -> findViewById<TextView>(R.id.tv_act_title).text = "随机刷题"
                        "4" -> findViewById<TextView>(R.id.tv_act_title).text = "章节训练"
                        "5" -> findViewById<TextView>(R.id.tv_act_title).text = "题型训练"
                        else -> findViewById<TextView>(R.id.tv_act_title).text = "试题"
                    }
                }
                5 -> {
                    findViewById<TextView>(R.id.tv_act_title).text = param.subjectName
                }
            }
        }
        // Runs after the serviceType titles, so a trial run in answering mode always overrides
        // them.
        if (param.tryDo == 1 && param.doType == 0) {
            findViewById<TextView>(R.id.tv_act_title).text = "试题练习"
        }
        // These take the same list objects as the companion fields, not copies, so changes show
        // through both.
        smAnswerList = sAnswerList
        smPaperArrList = sPaperArrList
        // A list is built from exerciseIDs only when no shared list exists and paperMold is null
        // or empty; otherwise mPaperArrList stays null here.
        if (sPaperArrList == null) {
            if (param.paperMold.isNullOrEmpty()) {
                mPaperArrList = ArrayList()
                param.exerciseIDs?.forEach {
                    val st = ExerciseIntro()
                    st.exerciseID = it
                    st.beforeAnswer = getAnswer(it)
                    mPaperArrList?.add(st)
                }
                // Only the final entry gets isLast; an empty or null ID list leaves nothing
                // flagged.
                if (!mPaperArrList.isNullOrEmpty()) {
                    mPaperArrList!!.last().isLast = true
                }
            }
        } else {
            mPaperArrList = sPaperArrList
        }
        findViewById<ImageView>(R.id.iv_act_title_right).setOnClickListener(this)
        // In answering mode each question is submitted on its own, so "next" stays disabled until
        // an answer exists and notes stay hidden.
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
        // showNote is only set in the branch where doType is not 0.
        if (showNote) {
            findViewById<LinearLayout>(R.id.ll_note_container).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_note_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_note).visibility = View.GONE
        }
        loadPageHolder = LoadPageHolder(findViewById<RelativeLayout>(R.id.rl_container), arrayOf<View>())
        loadPageHolder!!.setBackgroundClickEnable(false, true)
        myNoteAdapter = ExerciseNoteAdapter()
        otherNoteAdapter = ExerciseNoteAdapter()
        // The adapters are always created, but they are attached and wired only when notes are
        // visible.
        if (showNote) {
            findViewById<RecyclerView>(R.id.rv_other_note).adapter = otherNoteAdapter
            findViewById<RecyclerView>(R.id.rv_my_note).adapter = myNoteAdapter
            myNoteAdapter.setOnItemChildClickListener { _, _, position ->
                noteItemChildClick(myNoteAdapter.getItem(position))
            }
            // Only taps on iv_like inside a note row are forwarded to noteItemChildClick.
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
        // Service type 4 has no bottom bar, so the empty-exercise view drops the bottom margin it
        // kept clear for it.
        if (4 == param.serviceType) {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
            findViewById<View>(R.id.view_shadow).visibility = View.GONE
            val params = findViewById<TextView>(R.id.tv_empty_exercise).layoutParams
            if (params is ViewGroup.MarginLayoutParams) {
                params.bottomMargin = 0
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        }
        reqMyAnswer()
        bindGestureEvent()
    }
}
