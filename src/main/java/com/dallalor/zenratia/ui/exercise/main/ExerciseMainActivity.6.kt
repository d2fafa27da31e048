package com.dallalor.zenratia.ui.exercise.main

import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.widget.MoveLinearLayout
import com.dallalor.zenratia.widget.SingleViewPager
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ExerciseMainActivity : SelectImageBaseActivity(), TextWatcher {

    private var curIndex = 0

    private var showNote = false
    private var answerChange = false

    private var mPaperArrList: ArrayList<ExerciseIntro>? = null
    private val myNotesMap = HashMap<String, ArrayList<ExerciseNoteBean>>()
    private val otherNotesMap = HashMap<String, ArrayList<ExerciseNoteBean>>()
    private var doPaperStartTime: Long = 0
    private var startRecordTime: Long = 0
    private var currentPage = 0

    private var lastSubject : String? = null// 记录最后一次的题干内容，避免重复刷新
    private var lastAudioUrl: String? = null

    private var lastStem : String? = null // 记录最后一次的题目具体内容
    private var lastQuestionType = 0 // 记录最后一次的题型

    private var doType = 0
    lateinit var curPaperQuestion: ExerciseItemBean
    private var sb = StringBuilder()

    internal var uploading = false

    //当前试题的属性加载
    private fun fillData() {
        // Nothing below may run without a loaded question, so the screen shows the missing
        // exercise ID and stops here.
        if (!this::curPaperQuestion.isInitialized) {
            findViewById<TextView>(R.id.tv_empty_exercise).text = "该题数据丢失 ID:${curExIntro.exerciseID}"
            findViewById<TextView>(R.id.tv_empty_exercise).visibility = View.VISIBLE
            return
        }

        findViewById<TextView>(R.id.tv_empty_exercise).visibility = View.GONE

        // The viewing start time is recorded once, only when doType is 0 and no time is set yet;
        // the per-question time below is reset on every call.
        if (doType == 0 && startRecordTime < 1) startRecordTime = AppUtil.getServerTime() // 记录查看试题的时间
        doPaperStartTime = AppUtil.getServerTime()

        // Compared before lastStem is updated further down, so this reflects whether the stem
        // differs from the one shown last.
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

        if (StringUtil.isEmpty(curPaperQuestion.topic?.topic)) {
            findViewById<TextView>(R.id.tv_subject_tip).visibility = View.GONE
            findViewById<WebView>(R.id.web_view_subject).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.subject_float_container).visibility = View.GONE
            // Cleared so a later question with the same topic text is loaded again instead of
            // being skipped.
            this.lastSubject = null

        } else if (this.lastSubject != curPaperQuestion.topic?.topic) {
            findViewById<TextView>(R.id.tv_subject_tip).visibility = View.VISIBLE
            findViewById<WebView>(R.id.web_view_subject).visibility = View.VISIBLE
            val layoutParams = findViewById<MoveLinearLayout>(R.id.mll_touch).layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = 0
            findViewById<MoveLinearLayout>(R.id.mll_touch).layoutParams = layoutParams

            // 监听题干 web view 的高度
            AppUtil.setAndListenWebView(findViewById(R.id.web_view_subject), { listenSubjectHeight(it) })
            // Returning true consumes the long press, so no selection menu appears.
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
            // Only reached when the topic is non-empty and unchanged; the page then keeps its
            // scroll position even if the stem changes.
            needScroll = false
        }

        if (StringUtil.isEmpty(curPaperQuestion.topic?.audio)) { // 如果不需要放音频，直接全部隐藏
            findViewById<LinearLayout>(R.id.ll_audio_container).visibility = View.GONE
            findViewById<TextView>(R.id.tv_audio_tip).visibility = View.GONE
            // Stops playback left over from a previous question that had audio.
            stopAudio() // 切换另一道需要播放音频的试题，音频如果前台在播放，先停止
            this.lastAudioUrl = null
        } else if (this.lastAudioUrl != curPaperQuestion.topic?.audio) { // 如果需要放音频，先判断音频的资源（url）是否更新过，否则不更新
            findViewById<LinearLayout>(R.id.ll_audio_container).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_audio_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_audio_time).text = "--/--"
            findViewById<AppCompatSeekBar>(R.id.seek_bar_audio).progress = 0
            // Only runs when the audio URL differs; the same URL keeps the current playback going.
            stopAudio() // 切换另一道需要播放音频的试题，音频如果前台在播放，先停止
            updateAudioView()
            this.lastAudioUrl = curPaperQuestion.topic?.audio
        }

        if (lastQuestionType != curPaperQuestion.questionType) {
            findViewById<TextView>(R.id.tv_question_types).text = AppUtil.getExerciseTypeText(curPaperQuestion.questionType)
            lastQuestionType = curPaperQuestion.questionType
        }

        // The builder is reused, so it must be cleared first; for curIndex 2 the text becomes
        // "3/".
        sb.setLength(0)
        sb.append(curIndex + 1).append("/")
        findViewById<TextView>(R.id.tv_question_position).text = sb.toString()

        if (isNewQuestion) {
            showWebView(findViewById(R.id.web_view_question), curPaperQuestion.stem)
            jsCallbackQuestion.appInvokeWeb()
            lastStem = curPaperQuestion.stem
        }

        // Stays 0 unless cached notes from others are shown below, which sets it to 1.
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
                    // An empty cached list counts as a miss and triggers a new request.
                    if (cacheMyNotes != null && cacheMyNotes.isNotEmpty()) { // 直接从缓存中取
                        fillNote(cacheMyNotes, true)
                    } else {
                        paperViewModel.getMyExerciseNotes(exerciseID)
                    }

                    val cacheOtherNotes = otherNotesMap[exerciseID]
                    if (cacheOtherNotes != null && cacheOtherNotes.isNotEmpty()) { // 直接从缓存中取
                        // fillNote gets a new list, so the cached list itself is not passed to it.
                        val otherNotes = ArrayList<ExerciseNoteBean>()
                        otherNotes.addAll(cacheOtherNotes)

                        fillNote(otherNotes, false)
                        currentPage = 1
                        // Fewer than 20 cached notes means paging ends here, e.g. 15 notes turn
                        // off loading more.
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(otherNotes.size < 20)
                    } else {
                        paperViewModel.getFeaturedExerciseNotes(exerciseID)
                    }
                }
            }
        }

        updateAnswer()

        // Must be set after updateAnswer and before updateSubmitBtn, which reads and may overwrite
        // it.
        answerChange = curExIntro.tmpAnswer != null // 有临时答案时视为答案已变更
        if (isNewQuestion && needScroll) {
            findViewById<NestedScrollView>(R.id.scroll_view).fullScroll(View.FOCUS_UP) // 重置回顶部位置
        }
        updateSubmitBtn()

        if(doType > 0 && curPaperQuestion.extraInfo == null && curPaperQuestion.isObjective()){// 客观题缺少附加信息时请求
            exerciseViewModel.getExerciseExtraInfo(curPaperQuestion.ID)
        }

        preLoadQuestion() // 预加载上下道试题

        // Throws if the paper list has not been set yet.
        val paperList = mPaperArrList!!
        if (paperList.size > 1) {
            // The pager gets -1 on the first item, 1 on the last and 0 in between; with one item
            // or fewer it is not updated.
            if (curIndex == 0) {
                findViewById<SingleViewPager>(R.id.paper_move_pager).setCurIndex(-1)
            } else if (curIndex == paperList.size - 1) {
                findViewById<SingleViewPager>(R.id.paper_move_pager).setCurIndex(1)
            } else {
                findViewById<SingleViewPager>(R.id.paper_move_pager).setCurIndex(0)
            }
        }

        getStudyFlowID() // 获取学习流程

        uploading = false

        updateCollectView() // 更新收藏状态

        // A value of 1 is taken as already collected, so no status request is made.
        if(curPaperQuestion.isCollection != 1){ // 只要没有收藏，就请求是否收藏的状态
            userViewModel.getCollectStatus(curPaperQuestion.ID)
        }
    }

    private fun updateSubmitBtn() {
        // 只有 doType 为 0 时更新提交按钮
        if (doType != 0 || !this::curPaperQuestion.isInitialized) return

        // For single-choice objective questions answerChange is kept as set by the caller.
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
                    // The "empty_add" entry is the add button, not a chosen image.
                    if (image.localPath != "empty_add") {// 不是添加按钮，计为已选图片
                        filledNum += 1
                    }
                }
                // Whitespace-only text counts as no answer.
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
            // With no pending change, a stored answer means the question was already submitted.
            if (curPaperQuestion.answer != null) {
                findViewById<TextView>(R.id.tv_next).text = "本题答案已提交"
            } else {
                findViewById<TextView>(R.id.tv_next).text = "提交本题答案"
            }
        }
    }

    internal fun listenSubjectHeight(height: Int) {
        // Integer division: for a width of 1080 the limit is 1080 / 5 * 4 = 864, so a height of
        // 865 or more shows the floating topic.
        if (height > HlsApp.instance.screenWidth / 5 * 4) { // 题干内容的高度超过屏幕宽度的 4/5
            findViewById<ConstraintLayout>(R.id.subject_float_container).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.subject_float_container).visibility = View.GONE
        }
    }
}
