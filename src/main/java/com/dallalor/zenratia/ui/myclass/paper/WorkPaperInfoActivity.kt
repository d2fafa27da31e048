/*
 * Shows a homework paper that has already been graded, one question at a time and read-only. It
 * fetches the paper by the ID passed in the launch Intent, converts the response into
 * PaperQuestionItemBean rows and renders the current row into web views, an option list, an answer
 * image grid, video chips and an audio player. initData sets up the adapters and calls
 * refreshData; the result arrives through the LiveData observers registered in bindEvent, which
 * run processData and then nextEx from curIndex -1. Every navigation path (previous and next
 * buttons, answer sheet event) moves curIndex and curPaperQuestion before calling fillData. The
 * last* fields remember what was last loaded, so unchanged stems, audio and question text are not
 * reloaded.
 */
package com.dallalor.zenratia.ui.myclass.paper

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PaperAttachBean
import com.dallalor.zenratia.bean.PaperQuestionItemBean
import com.dallalor.zenratia.bean.PaperVideoBean
import com.dallalor.zenratia.bean.PaperWorkInfoBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.getLoginState
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.paper.AnswerOptionBean
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.paper.main.ImageAdapter
import com.dallalor.zenratia.ui.paper.main.PaperAnswerOptionAdapter
import com.dallalor.zenratia.ui.paper.main.PaperVideoAdapter
import com.dallalor.zenratia.ui.paper.sheet.AnswerSheetActivity
import com.dallalor.zenratia.ui.player.PolyvPlayerActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import com.dallalor.zenratia.widget.WaterMarkBg
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_work_paper_info.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkPaperInfoActivity : BaseActivity(), View.OnClickListener, TextWatcher {

    /**
     * Created on first access, scoped to this activity; bindEvent and refreshData are the first
     * callers.
     */
    private val classWorkViewModel by lazy {
        ViewModelProvider(this).get(ClassWorkViewModel::class.java)
    }

    /**
     * Holds the "arg" extra that start() puts into the Intent, and is sent as the request key in
     * refreshData.
     */
    lateinit var prodWorkID: String
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var paperVideoAdapter: PaperVideoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the system recreates the activity from saved state it finishes straight away
        // instead of restoring it, so nothing held in these fields ever needs to survive a bundle.
        if (savedInstanceState != null) {
            finish()
        }
    }

    override fun initData() {
        super.initData()
        // The !! throws if the activity is launched without the "arg" extra, which start() always
        // sets.
        prodWorkID = intent.getStringExtra("arg")!!
        // Wraps rl_container to switch between the loading, empty, error and success states; taps
        // on its background are turned off.
        loadPageHolder = LoadPageHolder(rl_container, arrayOf())
        loadPageHolder.setBackgroundClickEnable(false)
        paperVideoAdapter = PaperVideoAdapter()
        paperVideoAdapter.setOnItemClickListener { _, _, position ->
            clickVideo(paperVideoAdapter.getItem(position))
        }
        // Videos for the current question scroll horizontally; fillData replaces the adapter data
        // for each question.
        rv_video.layoutManager = LinearLayoutManager(mThis, RecyclerView.HORIZONTAL, false)
        rv_video.adapter = paperVideoAdapter
        initImage()
        // The adapters and views set up above must exist before the request starts, because the
        // observers write into them when the result arrives.
        refreshData()
        addWaterMark()
    }

    /**
     * Shared scratch buffer for processData, fillData and handleAudioTime; each use starts with
     * setLength(0), so no text may be kept in it across calls.
     */
    var sb = StringBuilder()
    /**
     * -1 means no question is shown yet; nextEx pre-increments it, so the first call shows index
     * 0.
     */
    var curIndex = -1
    lateinit var curPaperQuestion: PaperQuestionItemBean
    /**
     * This field and the two below cache the last loaded stem, audio URL and question text, so
     * fillData can skip reloading a web view or restarting audio that has not changed.
     */
    private var lastSubject: String? = null
    private var lastAudioUrl: String? = null
    private var lastQuestion: String? = null
    /**
     * Fixed at 100 here; updateAnswer passes doType > 0 (true) to the option adapter, and
     * gotoAnswerSheet passes the value on.
     */
    var doType = 100
    /**
     * Starts at -1 so the type label is always written for the first question shown.
     */
    private var lastQuestionTypes = -1
    var mPaperArrList: ArrayList<PaperQuestionItemBean>? = null
    /**
     * One list instance reused for every objective question; updateAnswer clears it before
     * refilling.
     */
    val options = ArrayList<AnswerOptionBean>()
    lateinit var optionAdapter: PaperAnswerOptionAdapter
    lateinit var imageAdapter: ImageAdapter
    lateinit var sbCount: StringBuilder
    lateinit var imageDatas: ArrayList<ImageBean>

    /**
     * Builds the three-column grid for the student's answer images; tapping a picture opens it
     * full screen, and the delete callback does nothing.
     */
    private fun initImage() {
        sbCount = StringBuilder()
        imageDatas = ArrayList()
        imageAdapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun delPic(bean: ImageBean) {
            }

            override fun clickPic(bean: ImageBean) {
                showLargeImage(bean)
            }
        }, false)
        // The adapter is bound to this exact list, so updateAnswer clears and refills it in place
        // and then notifies, rather than assigning a new list.
        imageAdapter.data = imageDatas
        rv_grid_answer.adapter = imageAdapter
        rv_grid_answer.layoutManager = GridLayoutManager(mThis, 3)
    }

    /**
     * Registers the click targets and the ViewModel observers; the observers must be attached
     * before the result of the request started in initData is delivered.
     */
    override fun bindEvent() {
        super.bindEvent()
        tv_back.setOnClickListener(this)
        tv_datika.setOnClickListener(this)
        ll_pre.setOnClickListener(this)
        ll_next.setOnClickListener(this)
        ll_content_container.setOnClickListener(this)
        tv_audio_btn.setOnClickListener(this)
        netDataObserver()
    }

    private fun netDataObserver() {
        classWorkViewModel.errorLiveData.observe(this, androidx.lifecycle.Observer {
            // Only failures of the "getWorkPaperInfo" request switch the page to the empty or
            // error state and hide the answer sheet entry.
            if (it.type == "getWorkPaperInfo"){
                showEmptyOrError(loadPageHolder)
                tv_datika.visibility = View.GONE
            }
        })

        classWorkViewModel.paperWorkInfoLiveData.observe(this, androidx.lifecycle.Observer {
            // Whether the paper counts as loaded is decided by the questions list, while
            // processData builds the rows from the content list.
            if (!it.stubPaperContent?.questions.isNullOrEmpty()){
                paperWorkInfoBean = it
                processData()
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                // Numbers the rows 1, 2, 3 and so on in list order and stores each number on its
                // item.
                var index = 1
                mPaperArrList?.forEach {item ->
                    item.index = index++
                }
                tv_datika.visibility = View.VISIBLE
                // Resetting to -1 makes nextEx show the first question again, including after a
                // reload.
                curIndex = -1
                nextEx()
            }else{
                tv_datika.visibility = View.GONE
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }
        })
    }

    var paperWorkInfoBean: PaperWorkInfoBean? = null

    /**
     * Rebuilds mPaperArrList from stubPaperContent.content: it copies fields onto each row,
     * derives display text for the user's answer and the reference answer, then runs a second pass
     * that copies stem and audio from a parent row.
     */
    fun processData(){
        mPaperArrList = ArrayList()
        if (paperWorkInfoBean?.stubPaperContent != null && paperWorkInfoBean?.stubPaperContent?.content != null){
            paperWorkInfoBean!!.stubPaperContent!!.content!!.forEach {
                val paperItemBean = PaperQuestionItemBean().apply {
                    // Converts the response type into the numeric question_types code that the
                    // when below and updateAnswer branch on (1, 2, 6 or others).
                    question_types = AppUtil.newTypeToOld(it.type)
                    exid = it.questionID
                    reid = it.topid
                    subject_addon = it.audio
                    subject = it.topic
                    question = it.stem
                    question_analyze = it.parse
                    answer = it.options
                    question_vedio = it.video
                    point = it.score
                    teacherComment = it.teacherComment
                    chargeComment = it.chargeComment
                    userAnsList = it.answer
                    answerImgs = it.answerImgs
                    standardAnsList = it.reference
                }
                // Rows with no user answer keep userAnswerText unset, and updateAnswer then shows
                // "未作答".
                if (!paperItemBean.userAnsList.isNullOrEmpty()){
                    if (paperItemBean.isObjective()){
                        // Objective answers are stored as option indices; each one must parse as a
                        // number from 0 to 25 and is mapped to a letter, joined by "、", so
                        // ["0","2"] becomes "A、C".
                        sb.setLength(0)
                        for (i in 0 until  paperItemBean.userAnsList!!.size){
                            if (i > 0){
                                sb.append("、")
                            }
                            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ"[Integer.parseInt(paperItemBean.userAnsList!![i])])
                        }

                        paperItemBean.userAnswerText = sb.toString()
                    }else{
                        // For subjective questions the first answer entry is shown as it stands.
                        paperItemBean.userAnswerText = it.answer!![0]
                    }
                }

                // A null or empty reference list, or an index that does not map to a letter, lands
                // in the catch; the error is logged, standardAnswerText stays unset, and the row
                // is still added.
                try {
                    when (paperItemBean.question_types) {
                        // Single choice uses only the first reference index, so ["1"] gives "B".
                        1 -> {
                            paperItemBean.standardAnswerText = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"[Integer.parseInt(paperItemBean.standardAnsList!![0])].toString()
                        }
                        // Type 6 also maps the first index to a letter, so ["0"] gives "A",
                        // matching the A 正确 / B 错误 options built in updateAnswer.
                        6 -> {
                            val string = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"[Integer.parseInt(paperItemBean.standardAnsList!![0])]
                            paperItemBean.standardAnswerText = string.toString()
                        }
                        2 -> {
                            // Multiple choice joins every reference letter with commas and then
                            // drops the trailing comma, so ["0","3"] gives "A,D"; an empty list
                            // makes deleteCharAt(-1) throw into the catch.
                            sb.setLength(0)
                            for (standStr in paperItemBean.standardAnsList!!) {
                                sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ"[Integer.parseInt(standStr)]).append(",")
                            }
                            sb.deleteCharAt(sb.length - 1)
                            paperItemBean.standardAnswerText = sb.toString()
                        }
                        else -> {
                            // Every other type shows the first reference entry as text.
                            paperItemBean.standardAnswerText = paperItemBean.standardAnsList!![0]
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.writeDebug("异常了:" + e)
                }
                mPaperArrList!!.add(paperItemBean)
            }
        }

        // Runs only after all rows exist, because a parent may appear after its child. A child
        // with a reid other than empty or "0" takes the parent's subject and subject_addon, so
        // children of one parent share a stem that fillData does not reload.
        mPaperArrList?.forEach {
            if (it.reid != null && it.reid!!.isNotEmpty() && it.reid!!.compareTo("0") != 0){
                val question = getQuestion(it.reid!!)
                if (question != null){
                    it.subject = question.subject
                    it.subject_addon = question.subject_addon
                }
            }
        }
    }

    /**
     * Linear search by exid that returns the first match, or null when there is no list or no
     * match.
     */
    private fun getQuestion(reid: String): PaperQuestionItemBean? {
        mPaperArrList?.let {
            for (question in it) {
                if (question.exid == reid) {
                    return question
                }
            }
        }
        return null
    }


    /**
     * Opens the image pager with a single entry. The attachment URL is used when the bean has one,
     * otherwise the local path; answer images built in updateAnswer always take the URL branch.
     */
    private fun showLargeImage(bean: ImageBean) {
        var dataList = ArrayList<String>()

        if (bean.getPaperAttach() == null){
            dataList.add(bean.getLocalPath()!!)
        }else{
            dataList.add(bean.getPaperAttach()!!.fileUrl)
        }
        ImagePagerActivity.showActivity(mThis, dataList, 0, true)
    }

    /**
     * Starts the request and shows the loading state; the result comes back through the observers
     * in netDataObserver.
     */
    override fun refreshData() {
        super.refreshData()
        classWorkViewModel.getWorkPaperInfo(prodWorkID)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
    }

    /**
     * Renders curPaperQuestion into the page. The header shows curIndex + 1 over the list size, so
     * index 2 of 10 gives "(3/10)".
     */
    private fun fillData() {
        sb.setLength(0)
        sb.append("(").append(curIndex + 1).append("/").append(mPaperArrList!!.size).append(")")
        tv_datika.text = sb.toString()
        // Set when the stem changes or is cleared, but cleared again below if the question text
        // matches the last one, so the page scrolls to the top only when the question text itself
        // changes.
        var isNeedScrollTop = false
        // 题干
        if (StringUtil.isEmpty(curPaperQuestion.subject)) {
            tv_subject_tip.visibility = View.GONE
            web_view_subject.visibility = View.GONE
            lastSubject = null
            isNeedScrollTop = true
        } else if (lastSubject != curPaperQuestion.subject) {
            tv_subject_tip.visibility = View.VISIBLE
            web_view_subject.visibility = View.VISIBLE
            AppUtil.setWebView(web_view_subject)
            // Consuming the long press and turning off long-clickable keeps the WebView's own
            // long-press handling from running; every web view below is set up the same way.
            web_view_subject.setOnLongClickListener(object :View.OnLongClickListener{
                override fun onLongClick(v: View?) :Boolean{
                    return true
                }
            })
            web_view_subject.setLongClickable(false)
            web_view_subject.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(curPaperQuestion.subject), "text/html", "utf-8", null)
            lastSubject = curPaperQuestion.subject
            isNeedScrollTop = true
        }
        // 横向听力题干
        if (StringUtil.isEmpty(curPaperQuestion.subject_addon)) {
            ll_audio_container.visibility = View.GONE
            stopAudio()
            lastAudioUrl = null
        } else if (lastAudioUrl != curPaperQuestion.subject_addon) {
            ll_audio_container.visibility = View.VISIBLE
            stopAudio()
            updateAudioView()
            lastAudioUrl = curPaperQuestion.subject_addon
        }
        // The type label is rewritten only when the type differs from the last question shown.
        if (lastQuestionTypes != curPaperQuestion.question_types) {
            tv_question_types!!.text = AppUtil.getQuestionTypeText(curPaperQuestion.question_types)
            lastQuestionTypes = curPaperQuestion.question_types
        }

        // 本题序号
        sb.setLength(0)
        // Shows the one-based position, so curIndex 2 gives "第3题".
        sb.append("第").append(curIndex + 1).append("题")
        tv_question_position.text = sb.toString()
        // The score line is hidden when point is null or empty; otherwise a point of 5 reads
        // "本题5分".
        if (curPaperQuestion.point.isNullOrEmpty()) {
            tv_question_point.visibility = View.GONE
        } else {
            tv_question_point.visibility = View.VISIBLE
            sb.setLength(0)
            sb.append("本题").append(curPaperQuestion.point).append("分")
            tv_question_point.text = sb.toString()
        }

        // Reloads the question web view only for new text; identical text keeps the view as it is
        // and cancels the scroll to the top.
        if (lastQuestion != curPaperQuestion.question) {
            AppUtil.setWebView(web_view_question)
            web_view_question.setOnLongClickListener(object: View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    return true
                }
            })
            web_view_question.setLongClickable(false)
            web_view_question.visibility = View.VISIBLE
            web_view_question.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(curPaperQuestion.question),
                "text/html",
                "utf-8",
                null
            )
            lastQuestion = curPaperQuestion.question
        } else {
            isNeedScrollTop = false
        }

        updateAnswer()

        // An empty list is assigned when there are no videos, so the previous question's videos do
        // not stay in the adapter.
        if (!curPaperQuestion.question_vedio.isNullOrEmpty()) {
            paperVideoAdapter.data = curPaperQuestion.question_vedio!!
            paperVideoAdapter.notifyDataSetChanged()
            rv_video.visibility = View.VISIBLE
        } else {
            rv_video.visibility = View.GONE
            paperVideoAdapter.data = ArrayList()
            paperVideoAdapter.notifyDataSetChanged()
        }

        // The teacher comment title and body are shown or hidden together depending on whether the
        // comment is empty.
        if (curPaperQuestion.teacherComment.isNullOrEmpty()) {
            tv_teacher_comment_title.visibility = View.GONE
            web_view_teacher_comment.visibility = View.GONE
        } else {
            tv_teacher_comment_title.visibility = View.VISIBLE
            web_view_teacher_comment.visibility = View.VISIBLE
            AppUtil.setWebView(web_view_teacher_comment)
            web_view_teacher_comment.setOnLongClickListener(object:View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    return true
                }
            })
            web_view_teacher_comment.setLongClickable(false)
            web_view_teacher_comment.visibility = View.VISIBLE
            web_view_teacher_comment.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(curPaperQuestion.teacherComment),
                "text/html",
                "utf-8",
                null
            )
        }

        // The charge comment is handled in the same way as the teacher comment.
        if (curPaperQuestion.chargeComment.isNullOrEmpty()) {
            tv_charge_comment_title.visibility = View.GONE
            web_view_charge_comment.visibility = View.GONE
        } else {
            tv_charge_comment_title.visibility = View.VISIBLE
            web_view_charge_comment.visibility = View.VISIBLE
            AppUtil.setWebView(web_view_charge_comment)
            web_view_charge_comment.setOnLongClickListener(object:View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    return true
                }
            })
            web_view_charge_comment.setLongClickable(false)
            web_view_charge_comment.visibility = View.VISIBLE
            web_view_charge_comment.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(curPaperQuestion.chargeComment),
                "text/html",
                "utf-8",
                null
            )
        }
        // Runs last, after all content for this question has been set.
        if (isNeedScrollTop) {
            scroll_view.fullScroll(View.FOCUS_UP)
        }
    }

    /**
     * Builds the answer section. Objective questions get an option list and a one-line reference
     * answer; all others get an HTML reference answer and the student's images. Both paths then
     * fill in the user's answer and the analysis.
     */
    private fun updateAnswer() {
        // Hidden first; only the subjective path with at least one image shows the grid again.
        rv_grid_answer.visibility = View.GONE
        if (curPaperQuestion.isObjective()) {
            val answer = curPaperQuestion.answer
            options.clear()
            // Type 6 is shown as exactly two options. userAnsList[0] "0" selects A (正确) and "1"
            // selects B (错误). A null standardAnsList marks neither option correct.
            if (curPaperQuestion.question_types == 6) {

                // With an answer, only the picked option is checked and carries answerStatus;
                // without one, both options are built unchecked.
                if (!curPaperQuestion.userAnsList.isNullOrEmpty()){
                    val aOption = AnswerOptionBean("A", "正确", curPaperQuestion.userAnsList!![0] == "0")
                    if (aOption.check) {
                        aOption.ansStatus = curPaperQuestion.answerStatus
                    }
                    aOption.setMultiCheck(false)
                    aOption.isCorrect = curPaperQuestion.standardAnsList?.contains("0") == true
                    options.add(aOption)
                    val bOption = AnswerOptionBean("B", "错误", curPaperQuestion.userAnsList!![0] == "1")
                    bOption.setMultiCheck(false)
                    if (bOption.check) {
                        bOption.ansStatus = curPaperQuestion.answerStatus
                    }
                    bOption.isCorrect = curPaperQuestion.standardAnsList?.contains("1") == true
                    options.add(bOption)
                }else{
                    val aOption = AnswerOptionBean("A", "正确")
                    aOption.isCorrect = curPaperQuestion.standardAnsList?.contains("0") == true
                    options.add(aOption)
                    val bOption = AnswerOptionBean("B", "错误")
                    bOption.isCorrect = curPaperQuestion.standardAnsList?.contains("1") == true
                    options.add(bOption)
                }
            } else if ((curPaperQuestion.question_types == 1 || curPaperQuestion.question_types == 2)
                && answer != null && answer.size > 0
            ) {
                // Types 1 and 2 with options get one entry per option, labelled A, B, C and so on,
                // and checked when userAnsList contains that index as a string.
                for (i in answer.indices) {
                    val option = AnswerOptionBean(
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZ"[i].toString(),
                        answer[i],
                        curPaperQuestion.userAnsList != null && curPaperQuestion.userAnsList!!.contains(i.toString())
                    )
                    if (option.check) {
                        // Single choice copies the question's answerStatus onto the picked option,
                        // using "" when it is null.
                        if (curPaperQuestion.question_types == 1) {
                            if (curPaperQuestion.answerStatus == null) {
                                option.ansStatus = ""
                            } else {
                                option.ansStatus = curPaperQuestion.answerStatus
                            }
                        } else if (curPaperQuestion.question_types == 2) {
                            // Multiple choice marks each picked option itself: "1" if its index is
                            // in the reference list, "0" if not. With user ["0","1"] and reference
                            // ["0","2"], A gets "1", B gets "0", and C is correct but unchecked.
                            option.ansStatus =
                                if (curPaperQuestion.standardAnsList != null &&
                                    curPaperQuestion.standardAnsList!!.contains(i.toString())
                                ) "1" else "0"
                        }
                    }
                    // Only type 2 allows several checked options.
                    option.setMultiCheck(curPaperQuestion.question_types == 2)

                    // Without a reference list, isCorrect keeps whatever AnswerOptionBean sets by
                    // default.
                    if (curPaperQuestion.standardAnsList != null) {
                        option.isCorrect = curPaperQuestion.standardAnsList!!.contains(i.toString())
                    }
                    options.add(option)
                }
            }
            // A new adapter is created for each question and given the shared options list.
            optionAdapter = PaperAnswerOptionAdapter(doType > 0 )
            optionAdapter.data = options
            rv_answer_option.adapter = optionAdapter
            rv_answer_option.visibility = View.VISIBLE
            ll_objective_standard.visibility = View.VISIBLE
            web_view_standard_answer.visibility = View.GONE
            tv_web_answer_title.visibility = View.GONE
            tv_standard_answer.text = "参考答案: " + curPaperQuestion.standardAnswerText
        } else {
            ll_objective_standard.visibility = View.GONE
            // Non-objective questions show the reference answer as HTML, with "无" when it is
            // empty.
            var text = curPaperQuestion.standardAnswerText
            if (StringUtil.isEmpty(text)) {
                text = "无"
            }
            tv_web_answer_title.visibility = View.VISIBLE
            web_view_standard_answer.visibility = View.VISIBLE
            AppUtil.setWebView(web_view_standard_answer)
            web_view_standard_answer.setOnLongClickListener(object : View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    return true
                }

            })
            web_view_standard_answer.setLongClickable(false)
            web_view_standard_answer.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(text),
                "text/html", "utf-8",
                null
            )

            // Each answer image URL is wrapped in a PaperAttachBean, so showLargeImage opens it by
            // fileUrl.
            imageDatas.clear()
            curPaperQuestion.answerImgs?.forEach {
                var bean = ImageBean()
                var attach = PaperAttachBean()
                attach.fileUrl = it
                bean.setPaperAttach(attach)
                imageDatas.add(bean)
            }
            imageAdapter.notifyDataSetChanged()

            rv_answer_option.visibility = View.GONE
            if (curPaperQuestion.answerImgs == null || curPaperQuestion.answerImgs!!.size == 0) {
                rv_grid_answer.visibility = View.GONE
            } else{
                rv_grid_answer.visibility = View.VISIBLE
            }
        }
        tv_my_answer_title.visibility = View.VISIBLE
        tv_my_answer.visibility = View.VISIBLE
        // The user's answer line is always visible and reads "未作答" when no text was derived.
        if (curPaperQuestion.userAnswerText.isNullOrEmpty()) {
            tv_my_answer.text = "未作答"
        } else {
            tv_my_answer.text = curPaperQuestion.userAnswerText
        }

        // The analysis goes into a web view when present; otherwise the plain "暂无解析" text view is
        // shown in its place.
        if (!curPaperQuestion.question_analyze.isNullOrEmpty()) {
            AppUtil.setWebView(web_view_analyze)
            web_view_analyze.setOnLongClickListener(object : View.OnLongClickListener{
                override fun onLongClick(v: View?): Boolean {
                    return true
                }

            })
            web_view_analyze.setLongClickable(false)
            tv_analyze.visibility = View.GONE
            web_view_analyze.visibility = View.VISIBLE
            web_view_analyze.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(curPaperQuestion.question_analyze),
                "text/html",
                "utf-8",
                null
            )
        } else {
            web_view_analyze.visibility = View.GONE
            tv_analyze.visibility = View.VISIBLE
            tv_analyze.text = "暂无解析"
        }
        ll_answer_container.visibility = View.VISIBLE
    }

    /**
     * Reads the lowercase title and vid fields first and falls back to the capitalised Title and
     * VideoId when they are null or empty, then opens the player.
     */
    private fun clickVideo(paperVideoBean: PaperVideoBean) {
        var title = paperVideoBean.title
        if (title.isNullOrEmpty()) {
            title = paperVideoBean.Title
        }
        var vID = paperVideoBean.vid
        if (vID.isNullOrEmpty()) {
            vID = paperVideoBean.VideoId
        }
        PolyvPlayerActivity.startActivity(mThis, vID, title)

    }

    /**
     * Routes taps on the back, answer sheet, previous, next and audio controls.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> {
                onBackPressed()
            }
            R.id.tv_datika -> {
                gotoAnswerSheet()
            }
            R.id.ll_pre -> {
                changeEx(true)
            }
            R.id.ll_next -> {
                changeEx(false)
            }
            R.id.tv_audio_btn -> {
                playAudio()
            }
        }
    }

    /**
     * Previous at index 0 shows a toast instead of moving. Next at the last index opens the answer
     * sheet instead of advancing, so nextEx is never called past the end from here.
     */
    private fun changeEx(isPre: Boolean) {
        if (isPre) {
            if (curIndex > 0) {
                prevEx()
            } else {
                ToastUtil.showToastShort("已经是第一题啦!")
            }
        } else { // 点击下一题
            if (curIndex == mPaperArrList!!.size - 1) { // 已经是最后一题,进入答题卡
                gotoAnswerSheet()
            } else {
                nextEx()
            }
        }
    }

    private fun prevEx() {
        // The pre-decrement moves curIndex before the item is read, keeping curIndex and
        // curPaperQuestion in step.
        curPaperQuestion = mPaperArrList!![--curIndex]
        fillData()
    }

    private fun nextEx() {
        // The pre-increment turns -1 into 0 for the first question and otherwise moves one step
        // forward.
        curPaperQuestion = mPaperArrList!![++curIndex]
        fillData()
    }

    /**
     * Does nothing while the list is null or empty; otherwise it passes the current index and the
     * full list, with a PaperMainBean that carries only doType.
     */
    private fun gotoAnswerSheet() {
        if (mPaperArrList != null && mPaperArrList!!.size > 0) {
            val paperMainBean = PaperMainBean()
            paperMainBean.setDoType(doType)
            AnswerSheetActivity.start(mThis, paperMainBean, curIndex, mPaperArrList)
        }
    }

    /**
     * These TextWatcher callbacks are empty.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {}

    var audioStatus = 0 // 音频播放状态，0未开始，1播放中，2播放完毕，3播放出错
    var audioDuration = 0 // 音频总共时长
    /**
     * Created in playAudio and released and set to null in stopAudio, so each play starts with a
     * new player.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Maps audioStatus to the audio views; finished (2) and failed (3) both show the replay
     * prompt.
     */
    private fun updateAudioView() {
        when (audioStatus) {
            0 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_wait)
                tv_audio_btn.text = "点击开始播放"
                tv_audio_btn.visibility = View.VISIBLE
                tv_autio_time.visibility = View.GONE
                hpb_audio.visibility = View.GONE
                tv_autio_time.text = ""
            }
            1 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_start)
                tv_audio_btn.visibility = View.GONE
                tv_autio_time.visibility = View.VISIBLE
                hpb_audio.visibility = View.VISIBLE
            }
            2, 3 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_wait)
                tv_audio_btn.text = "点击重新播放"
                tv_audio_btn.visibility = View.VISIBLE
                tv_autio_time.visibility = View.GONE
                hpb_audio.visibility = View.GONE
                tv_autio_time.text = ""
            }
        }
    }

    /** 开始播放横向听力音频  */
    private fun playAudio() {
        // The listeners are attached only when a new player is created. Once prepared, it reads
        // the duration, starts playback, shows the full remaining time and starts a one-second
        // ticker whose 86400000 ms span (24 hours) keeps it ticking until it is cancelled.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setOnPreparedListener {
                audioDuration = mediaPlayer!!.duration
                mediaPlayer?.start()
                handleAudioTime(0)
                startTimer(86400000L)
            }
            // On completion the view switches to the replay prompt, then stopAudio releases the
            // player and sets audioStatus back to 0.
            mediaPlayer!!.setOnCompletionListener {
                audioStatus = 2
                cancelTimer()
                updateAudioView()
                stopAudio()
            }
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener afterwards.
            mediaPlayer!!.setOnErrorListener { _, _, _ ->
                audioStatus = 3
                cancelTimer()
                updateAudioView()
                stopAudio()
                true
            }
        }
        // Set to 1 before preparing; stopAudio returns early at 0, so this also lets the catch
        // below release the player.
        audioStatus = 1
        updateAudioView()
        // Preparation is asynchronous, so playback starts in the prepared listener; a bad source
        // throws here, and the player is then released with a toast.
        try {
            mediaPlayer?.setDataSource(curPaperQuestion.subject_addon)
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            LogUtil.writeDebug("异常了:" + e)
            audioStatus = 3
            updateAudioView()
            stopAudio()
            ToastUtil.showToastShort("音频播放失败")
        }
    }

    /**
     * Returns early when nothing is playing. Otherwise it resets the progress bar, stops playback
     * (ignoring the IllegalStateException that stop throws in an invalid state) and always
     * releases the player.
     */
    private fun stopAudio() {
        if (audioStatus == 0) {
            return
        }
        try {
            hpb_audio.progress = 0.0
            mediaPlayer?.stop()
        } catch (e: Exception) {
        }
        mediaPlayer?.release()
        mediaPlayer = null
        audioStatus = 0
    }

    // 开始计时，用于更新进度
    private var timer: CountDownTimer? = null
    /**
     * Cancels any earlier ticker before starting a new one, so only one ever updates the progress.
     * Ticks at position 0 are skipped.
     */
    private fun startTimer(millisInFuture: Long) {
        timer?.cancel()
        timer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mediaPlayer?.also {
                    val curPos = it.currentPosition
                    if (curPos > 0) {
                        handleAudioTime(curPos)
                    }
                }
            }

            override fun onFinish() {}
        }
        timer?.start()
    }

    var timeDF: DecimalFormat? = null
    /**
     * Progress is curPos over audioDuration as a fraction, and the remaining time is whole seconds
     * shown as mm:ss: with a duration of 95000 and curPos 20000, progress is about 0.21 and the
     * label reads "剩余:01:15".
     */
    private fun handleAudioTime(curPos: Int) {
        if (timeDF == null) {
            timeDF = DecimalFormat("00")
        }
        hpb_audio.progress = curPos * 1.0 / audioDuration
        val totalSecond = ((audioDuration - curPos) / 1000)
        val remainMinute = totalSecond / 60
        val remainSecond = totalSecond % 60
        sb.setLength(0)
        sb.append("剩余:")
            .append(timeDF!!.format(remainMinute))
            .append(":")
            .append(timeDF!!.format(remainSecond))
        tv_autio_time.text = sb.toString()
    }

    // 取消播放进度
    private fun cancelTimer() {
        // Setting the field to null lets startTimer and onDestroy call cancel without a stale
        // ticker.
        timer?.cancel()
        timer = null
    }

    /**
     * Builds the watermark labels: " 示例课堂 " always, plus the phone number when logged in. A number
     * longer than 8 characters keeps its first three characters and everything from index 7, so
     * "12345678901" becomes "123****8901"; an empty number falls back to "示例课堂".
     */
    private fun addWaterMark() {
        var username : String? = null
            if (getLoginState()) {
                username = NetDataManager.userInfoBean!!.telephone
                if (!username.isNullOrEmpty() && username.length > 8){
                    username = username.substring(0, 3) + "****" + username.substring(7)
                }
            }
            if (StringUtil.isEmpty(username)) {
                username = "示例课堂"
            }
        val labels: ArrayList<Any?> = ArrayList()
        labels.add( " 示例课堂 ")
        if (getLoginState()){
            labels.add(username!!)
        }
        fl_water_mark.background = WaterMarkBg(mThis, labels, -30, 13)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player and stops the ticker, so no tick touches views after the activity is
        // gone.
        stopAudio()
        cancelTimer()
    }

    /**
     * Delivered on the main thread; it jumps to the question picked on the answer sheet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        if (event.key == "answer_sheet_position") {
            if (mPaperArrList != null && mPaperArrList!!.size > 0) {
                // The value must be an Int, since the cast throws otherwise; setting curIndex to
                // position - 1 lets nextEx land exactly on position.
                val position = event.value as Int
                curIndex = position - 1
                nextEx()
            }
        }
    }

    companion object {
        /**
         * Launches the activity only when the network is available; otherwise it shows a toast and
         * does not start it.
         */
        fun start(context: Context, prodWorkID: String){
            if (NetworkUtil.isNetworkAvailable()) {
                var intent = Intent(context,WorkPaperInfoActivity::class.java)
                intent.putExtra("arg", prodWorkID)
                context.startActivity(intent)
            }else{
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    override fun getLayoutResId() =  R.layout.activity_work_paper_info
}
