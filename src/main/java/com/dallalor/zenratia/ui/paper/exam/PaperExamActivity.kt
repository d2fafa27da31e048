/*
 * Runs one paper either as a timed exam or as a read-only review, as set by doType in the
 * launching PaperMainBean. initData picks the mode and asks ExamViewModel for the paper. When
 * examPaperLiveData delivers the questions, exam mode restores locally saved answers and starts
 * the countdown, and nextEx/prevEx move curIndex so fillData and updateAnswer can redraw the
 * question, its inputs and the analysis. Moving between questions goes through submitEx, which
 * first copies the user's input into the current PaperQuestionItemBean; the answer sheet,
 * saveAnswer and submitExam all read answers from those beans. Picked pictures are compressed on a
 * worker thread and uploaded one after another, and EventBus events drive sheet jumps, timer pause
 * and resume, and the finish after submission.
 */
package com.dallalor.zenratia.ui.paper.exam

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.FileUriUtils
import com.dallalor.core.util.FileUtil
import com.dallalor.core.util.GlideEngine
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ExamPaperBean
import com.dallalor.zenratia.bean.PaperAttachBean
import com.dallalor.zenratia.bean.PaperQuestionItemBean
import com.dallalor.zenratia.bean.ReqMockPaperAnswerBean
import com.dallalor.zenratia.bean.ReqSubmitQuestionBean
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.getLoginState
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.net.upload.FileUploadListener
import com.dallalor.zenratia.net.upload.FileUploadManager
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.paper.AnswerOptionBean
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.paper.main.ExerciseFeedbackActivity
import com.dallalor.zenratia.ui.paper.main.ImageAdapter
import com.dallalor.zenratia.ui.paper.main.PaperAnswerOptionAdapter
import com.dallalor.zenratia.ui.paper.sheet.AnswerSheetExamActivity
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.PaperDataSPUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ExamViewModel
import com.dallalor.zenratia.widget.WaterMarkBg
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.language.LanguageConfig
import kotlinx.android.synthetic.main.activity_paper_exam.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.text.DecimalFormat

/**
 * Handles its own clicks through onClick and registers itself as the TextWatcher of the answer
 * inputs; the three TextWatcher callbacks are empty.
 */
class PaperExamActivity : BaseActivity(), View.OnClickListener, TextWatcher {

    /**
     * Attachments of the current subjective question; updateAnswer sets it from the question, and
     * the picker, delete and upload code read and change it.
     */
    var attachs: ArrayList<PaperAttachBean>? = null
    var isExperience: Int = 0
    private var submitting = false
    private var uploading = false
    /**
     * Launch arguments read from the "arg" extra in initData; refreshData, submitEx, saveAnswer
     * and submitExam all read prodID, paperID or paperType from it.
     */
    lateinit var mParams: PaperMainBean
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Questions of the loaded paper, in display order; curIndex indexes into this list.
     */
    var mPaperArrList: ArrayList<PaperQuestionItemBean>? = null
    var examPaperBean: ExamPaperBean? = null
    /**
     * Starts at -1 so that the first nextEx() after loading shows index 0; loadAnswer and the
     * answer-sheet event also set it one below the target for the same reason.
     */
    var curIndex = -1
    /**
     * lastSubject, lastAudioUrl and lastQuestion hold what fillData last loaded, so that a WebView
     * or the audio player is rebuilt only when the next question's content differs.
     */
    private var lastSubject: String? = null
    private var lastAudioUrl: String? = null
    private var lastQuestion: String? = null
    /**
     * timer ticks the audio progress and examTimer counts down the exam; each start method cancels
     * the previous instance first.
     */
    private var timer: CountDownTimer? = null
    private var examTimer: CountDownTimer? = null
    lateinit var curPaperQuestion: PaperQuestionItemBean
    /**
     * Remaining exam time in milliseconds, updated on every exam-timer tick; saveAnswer stores it
     * and loadAnswer restores it so a resumed exam continues from the same time.
     */
    var leftTime = 0L
    private val examViewModel: ExamViewModel by lazy {
        ViewModelProvider(this).get(ExamViewModel::class.java)
    }
    lateinit var optionAdapter: PaperAnswerOptionAdapter
    /**
     * Shared scratch builder; fillData, the timers, the review-time display and loadAnswer each
     * call setLength(0) before use, and all of them run on the main thread.
     */
    var sb = StringBuilder()
    val options = ArrayList<AnswerOptionBean>()
    lateinit var imageAdapter: ImageAdapter
    var timeDF: DecimalFormat? = null
    /**
     * Upper limit of pictures per subjective answer; the add tile is shown only while fewer than
     * this many pictures are present.
     */
    val MAX_NUMBER = 9
    /**
     * Items of the picture grid: uploaded attachments, newly picked local files, and possibly one
     * trailing item whose localPath is "empty_add", which acts as the add-picture tile.
     */
    lateinit var imageDatas: ArrayList<ImageBean>
    lateinit var sbCount: StringBuilder
    /**
     * Maps a compressed file path to the URL returned by the upload, so a path already uploaded is
     * not sent again when uploadPic reaches it.
     */
    val pathUrlMap = hashMapOf<String, String>()
    /**
     * imgCount is the number of real pictures in imageDatas (the add tile excluded), and
     * countSuccess is how many of them, counted from index 0, already have a paperAttach.
     * Uploading continues while countSuccess < imgCount. Example: 2 existing attachments plus 3
     * new picks give imgCount 5 and countSuccess 2, so indices 2, 3 and 4 are uploaded.
     */
    var imgCount = 0
    var countSuccess = 0

    var doType = 0 //0:入学测试 1:回顾卷

    var mediaPlayer: MediaPlayer? = null
    /**
     * audioDuration is the prepared clip length in milliseconds. audioStatus is 0 when idle, 1
     * while loading or playing, 2 after completion and 3 after an error; updateAudioView draws
     * each state.
     */
    var audioDuration = 0
    var audioStatus = 0

    /**
     * Starts at -1, which no question type matches, so the first fillData always sets the type
     * label.
     */
    private var lastQuestionTypes = -1

    /**
     * When the activity is recreated from saved state it finishes at once instead of showing the
     * exam again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            finish()
        }
    }

    /**
     * Reads the launch arguments, shapes the screen for the mode, prepares the picture grid and
     * starts the paper request. initImage must run before refreshData, because loaded questions go
     * through updateAnswer, which uses imageAdapter and imageDatas.
     */
    override fun initData() {
        super.initData()
        mParams = intent.getParcelableExtra("arg")!!
        doType = mParams.doType
        isExperience = mParams.isExperience
        // In exam mode (doType 0) the review-only widgets for the user's own answer are hidden;
        // updateAnswer may show the my-answer labels again for objective questions.
        if (doType == 0) {
            rv_grid_answer.visibility = View.GONE
            tv_my_answer_title.visibility = View.GONE
            tv_my_answer.visibility = View.GONE
            tv_act_title.text = "入学测试"
        } else {
            tv_act_title.text = "查看解析"
        }
        // Background clicks on the loading page are turned off, so a failed load is not retried by
        // tapping it.
        loadPageHolder = LoadPageHolder(rl_container)
        loadPageHolder.setBackgroundClickEnable(false)
        initImage()
        refreshData()
        addWaterMark()
    }

    /**
     * Builds the picture grid once. One list object, imageDatas, is shared with the adapter, so
     * later code clears and refills that list and calls notifyDataSetChanged instead of replacing
     * it.
     */
    private fun initImage() {
        sbCount = StringBuilder()
        imageDatas = ArrayList<ImageBean>()
        imageAdapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun clickPic(bean: ImageBean) {
                // The add tile opens the picker after the permission check; any other tile opens a
                // full-screen preview.
                if (bean.localPath == "empty_add") {
                    permissionSelectPic()
                } else {
                    showLargeImage(bean)
                }
            }

            // Removes one picture and keeps the counters consistent. If the removed item sat below
            // countSuccess it had already been uploaded, so countSuccess drops by one; imgCount
            // always drops by one. Its attachment is also taken out of attachs, so the picker
            // limit in selectPic is computed from what remains.
            override fun delPic(bean: ImageBean) {
                val delIndex = imageDatas.indexOf(bean)
                imageDatas.remove(bean)
                if (delIndex in 0 until countSuccess) {
                    countSuccess--
                }
                imageAdapter.notifyDataSetChanged()
                changePicCount()
                // After a removal the grid holds fewer than MAX_NUMBER pictures. If the add tile
                // is not the last item (for example, 9 pictures were shown with no tile), a tile
                // is appended.
                val changeToEmpty =
                    imageDatas.isNotEmpty() && (imageDatas.last().localPath == "empty_add")
                if (attachs != null && attachs!!.isNotEmpty()) {
                    if (bean.paperAttach != null) {
                        attachs?.remove(bean.paperAttach)
                    }
                }
                imgCount--
                if (!changeToEmpty) {
                    val addBean = ImageBean()
                    addBean.localPath = "empty_add"
                    imageDatas.add(addBean)
                }
                imageAdapter.notifyDataSetChanged()
            }
        }, doType == 0)
        // Exam mode uses the editable grid rv_grid; review mode shows the same data in
        // rv_grid_answer. Both have three columns.
        imageAdapter.data = imageDatas
        if (doType == 0) {
            rv_grid.adapter = imageAdapter
            rv_grid.layoutManager = GridLayoutManager(mThis, 3)
        } else {
            rv_grid_answer.adapter = imageAdapter
            rv_grid_answer.layoutManager = GridLayoutManager(mThis, 3)
        }
    }

    /**
     * Registers click handlers and the answer TextWatcher, then subscribes to the view model's
     * LiveData; the data arriving there drives everything after loading.
     */
    override fun bindEvent() {
        super.bindEvent()
        tv_back.setOnClickListener(this)
        tv_datika.setOnClickListener(this)
        ll_pre.setOnClickListener(this)
        ll_next.setOnClickListener(this)
        tv_share.setOnClickListener(this)
        tv_feedback_err.setOnClickListener(this)
        ll_content_container.setOnClickListener(this)
        tv_audio_btn.setOnClickListener(this)
        tv_submit_exam.setOnClickListener(this)
        et_answer.addTextChangedListener(this)
        netDataObserver()
    }

    /**
     * Wires the three outcomes of ExamViewModel. errorLiveData carries the tag of the request that
     * failed, examPaperLiveData carries the loaded paper, and aliOssLiveData carries the upload
     * token.
     */
    private fun netDataObserver() {
        examViewModel.errorLiveData.observe(this, Observer {
            val requestTag = it
            // A failed paper load shows EMPTY when a network is available and ERROR when it is
            // not, and hides the question counter. Every failure path ends by closing the progress
            // dialog.
            if (requestTag == "getMockPaper" || requestTag == "getEntrancePaper") {
                if (NetworkUtil.isNetworkAvailable()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                }
                tv_datika.visibility = View.GONE
            } else if (requestTag == "submitQuestion") {
                // Clearing the flags lets a later submit or upload try again; in particular,
                // uploading = false lets submitEx call tryUploadPic again.
                submitting = false
            } else if (requestTag == "getMockAliossHeadData") {
                uploading = false
            } else if (requestTag == "submitEntranceAnswer") {

            }
            dismissProgressDialog()
        })

        // On a non-empty paper, exam mode first merges saved local answers (loadAnswer, which may
        // move curIndex and leftTime) and only then starts the timer. Review mode shows the time
        // used instead. Both then call nextEx to show the first question, or the restored one.
        examViewModel.examPaperLiveData.observe(this, Observer {
            examPaperBean = it
            mPaperArrList = it.questionArr
            if (mPaperArrList?.isNotEmpty() == true) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                tv_datika.visibility = View.VISIBLE
                if (doType == 0) {
                    loadAnswer()
                }
                if (doType == 0) {
                    tv_submit_exam.visibility = View.VISIBLE
                    beginExamTimer()
                } else {
                    if (timeDF == null) {
                        timeDF = DecimalFormat("00")
                    }
                    // doPaperTime is in seconds. Example: 3725 s = 3,725,000 ms gives hour 1, min
                    // 2, sec 5, shown as "01:02:05". Hours wrap past 24 because of the first
                    // modulo.
                    val longTime = examPaperBean!!.doPaperTime.toLong() * 1000
                    val hour =
                        longTime % (24 * 60 * 60 * 1000) / (60 * 60 * 1000)
                    val min = longTime % (60 * 60 * 1000) / (60 * 1000)
                    val sec = longTime % (60 * 1000) / 1000
                    sb.setLength(0)
                    sb.append("考试用时: ").append(timeDF!!.format(hour)).append(":")
                        .append(timeDF!!.format(min)).append(":")
                        .append(timeDF!!.format(sec))
                    tv_exam_timer.text = sb.toString()
                }
                nextEx()
            } else {
                tv_datika.visibility = View.GONE
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }
        })

        // The token request comes from tryUploadPic; once the token arrives, uploading resumes at
        // the first picture not yet uploaded.
        examViewModel.aliOssLiveData.observe(this, Observer {
            uploadPic(countSuccess)
        })
    }

    /**
     * examtime is in minutes. A saved leftTime between 1 ms and the full duration resumes that
     * remainder; 0 or an out-of-range value restarts the full time. Example: examtime 90 gives
     * 5,400,000 ms, and a saved 1,200,000 resumes with 20 minutes left.
     */
    private fun beginExamTimer() {
        if (examPaperBean != null) {
            val totalTime = examPaperBean!!.examtime.toLong() * 60 * 1000
            if (leftTime in 1..totalTime) {
                startExamTimer(leftTime)
            } else {
                startExamTimer(totalTime)
            }
        }
    }

    /**
     * Counts the real pictures, skipping the add tile, and shows them against the limit, for
     * example 3 pictures give "3/9 张".
     */
    private fun changePicCount() {
        sbCount.setLength(0)
        var count = 0
        for (bean in imageDatas) {
            if (bean.localPath != "empty_add") {
                count++
            }
        }
        sbCount.append(count).append("/9 张")
        tv_pic_count.text = sbCount.toString()
    }

    /**
     * An uploaded picture is previewed from its remote fileUrl, a freshly picked one from its
     * local path.
     */
    private fun showLargeImage(bean: ImageBean) {
        KeyBoardUtil.hideKeyBoard(mThis)
        val datas = ArrayList<String>()
        if (bean.paperAttach == null) {
            datas.add(bean.localPath!!)
        } else {
            datas.add(bean.paperAttach!!.fileUrl)
        }
        ImagePagerActivity.showActivity(mThis, datas, 0, true)
    }

    /**
     * Requests storage and camera permissions; only a full grant opens the picker, and both
     * rationale and denial just show a toast.
     */
    private fun permissionSelectPic() {
        LivePermissions(this)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            .observe(
                this,
                Observer {
                    if (it is PermissionResult.Grant) {
                        selectPic()
                    } else if (it is PermissionResult.Rationale) {
                        ToastUtil.showToastShort("请打开相机和存储权限")
                    } else if (it is PermissionResult.Deny) {
                        ToastUtil.showToastShort("请打开相机和存储权限")
                    }
                })
    }

    /**
     * Passes the current local picks back as preselected so the picker shows them checked. The
     * selectable maximum leaves room for already uploaded attachments: with 3 attachments, 6 more
     * can be chosen. The result comes back in onActivityResult under request code 5.
     */
    private fun selectPic() {
        val list = ArrayList<LocalMedia>()
        for (imageBean in imageDatas) {
            if (imageBean.localMedia != null) {
                list.add(imageBean.localMedia!!)
            }
        }
        val picCount = if (attachs != null && attachs!!.isNotEmpty()) {
            attachs!!.size
        } else {
            0
        }
        PictureSelector.create(this as Activity)
            .openGallery(SelectMimeType.ofImage())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setLanguage(LanguageConfig.CHINESE)
            .isPreviewImage(false)
            .setSelectedData(list)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .setMaxSelectNum(MAX_NUMBER-picCount)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(5)
    }

    /**
     * paperType 2 loads the entrance paper by product; any other type loads a mock paper by
     * product and paper ID. doType 1 adds the "review" flag. A doType other than 0 or 1 issues no
     * request but still shows the loading state.
     */
    override fun refreshData() {
        super.refreshData()
        if (mParams.paperType == 2) {
            when (doType) {
                0 -> examViewModel.getEntrancePaper(mParams.prodID!!, null)
                1 -> examViewModel.getEntrancePaper(mParams.prodID!!, "review")
                else -> {}
            }
        } else {
            when (doType) {
                0 -> examViewModel.getMockPaper(mParams.prodID!!, mParams.paperID!!, null)
                1 -> examViewModel.getMockPaper(mParams.prodID!!, mParams.paperID!!, "review")
                else -> {}
            }
        }
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
    }

    /**
     * Redraws the current question. Heavy WebView loads are skipped when the shared subject, audio
     * URL, type or question text equals the previous question's, so consecutive questions under
     * the same material keep their loaded content.
     */
    private fun fillData() {
        sb.setLength(0)
        // Counter text such as "(3/20)" for curIndex 2 in a 20-question paper.
        sb.append("(").append(curIndex + 1).append("/").append(mPaperArrList!!.size).append(")")
        tv_datika.text = sb.toString()
        // needScroll turns false only when the subject is unchanged, so a new question under the
        // same material keeps the scroll position.
        var needScroll = true
        if (StringUtil.isEmpty(curPaperQuestion.subject)) {
            tv_subject_tip.visibility = View.GONE
            web_view_subject.visibility = View.GONE
            subject_float_container.visibility = View.GONE
            lastSubject = null
        } else if (lastSubject != curPaperQuestion.subject){
            tv_subject_tip.visibility = View.VISIBLE
            web_view_subject.visibility = View.VISIBLE
            // Resets the top margin of mll_touch to 0 whenever a new subject is shown.
            val params = mll_touch.layoutParams
            (params as ViewGroup.MarginLayoutParams).topMargin = 0
            mll_touch.layoutParams = params
            AppUtil.setAndListenWebView(web_view_subject) { listenSubjectHeight(it) }
            web_view_subject.setOnLongClickListener {
                return@setOnLongClickListener true
            }
            web_view_subject.isLongClickable = false
            web_view_subject.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(curPaperQuestion.subject),
                "text/html",
                "utf-8",
                null
            )
            lastSubject = curPaperQuestion.subject
            mll_touch.visibility = View.VISIBLE
            AppUtil.setWebView(web_view_float, 0, -1)
            web_view_float.setOnLongClickListener {
                return@setOnLongClickListener true
            }
            web_view_float.isLongClickable = false
            web_view_float.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(curPaperQuestion.subject),
                "text/html",
                "utf-8",
                null
            )
        }else{
            needScroll = false
        }
        // A question without subject_addon hides the audio bar and stops playback; a new URL stops
        // the old clip and resets the bar. playAudio reads the URL from the question when the
        // button is pressed.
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

        if (lastQuestionTypes != curPaperQuestion.question_types) {
            tv_question_types.text = AppUtil.getQuestionTypeText(curPaperQuestion.question_types)
            lastQuestionTypes = curPaperQuestion.question_types
        }
        sb.setLength(0)
        sb.append("本题").append(curPaperQuestion.point).append("分")
        tv_question_point.text = sb.toString()
        sb.setLength(0)
        sb.append("第").append(curIndex + 1).append("题")
        tv_question_position.text = sb.toString()
        var questionChanged = false
        if (lastQuestion != curPaperQuestion.question) {
            AppUtil.setWebView(web_view_question)
            web_view_question.setOnLongClickListener {
                return@setOnLongClickListener true
            }
            web_view_question.isLongClickable = false
            web_view_question.visibility = View.VISIBLE
            web_view_question.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(curPaperQuestion.question),
                "text/html",
                "utf-8",
                null
            )
            lastQuestion = curPaperQuestion.question
            questionChanged = true
        }
        // updateAnswer also runs when the question text is unchanged, so the answer inputs always
        // match curPaperQuestion.
        updateAnswer()
        // only scroll back to the top when a new question is shown
        if (questionChanged && needScroll) {
            scroll_view.fullScroll(View.FOCUS_UP)
        }
    }

    /**
     * Shows the floating copy of the subject when the rendered subject is taller than 4/5 of the
     * screen width. Example: width 1080 gives 1080 / 5 * 4 = 864, so any height above 864 shows
     * it.
     */
    private fun listenSubjectHeight(height: Int) {
        if (height > HlsApp.getInstance().screenWidth / 5 * 4) {
            subject_float_container.visibility = View.VISIBLE
        } else {
            subject_float_container.visibility = View.GONE
        }
    }

    /**
     * Builds the answer area for the current question and shows or hides the reference answer and
     * analysis. Objective questions get an option list; type 3 gets one EditText per entry of
     * answer; other subjective types get a text box plus the picture grid. User input is restored
     * from userAnsList, userAnswer and attachs.
     */
    private fun updateAnswer() {
        if (curPaperQuestion.isObjective()) {
            val firstAnswer = curPaperQuestion.answer
            options.clear()
            // Type 6 always gets two options, 正确 with index 0 and 错误 with index 1. An option is
            // checked when the first saved answer equals its index, and correct is set when
            // standardAnsList contains that index.
            if (curPaperQuestion.question_types == 6) {
                if (curPaperQuestion.userAnsList?.isNotEmpty() == true) {
                    var answerBean = AnswerOptionBean(
                        0, 0,
                        "正确",
                        check = curPaperQuestion.userAnsList!![0] == "0"
                    )
                    answerBean.correct =
                        if (curPaperQuestion.standardAnsList.contains("0")) 1 else 0
                    options.add(answerBean)
                    answerBean = AnswerOptionBean(
                        1, 0,
                        "错误",
                        check = curPaperQuestion.userAnsList!![0] == "1"
                    )
                    answerBean.correct =
                        if (curPaperQuestion.standardAnsList.contains("1")) 1 else 0
                    options.add(answerBean)
                } else {
                    var answerBean = AnswerOptionBean(0, 0, "正确")
                    answerBean.correct =
                        if (curPaperQuestion.standardAnsList.contains("0")) 1 else 0
                    options.add(answerBean)
                    answerBean = AnswerOptionBean(1, 0, "错误")
                    answerBean.correct =
                        if (curPaperQuestion.standardAnsList.contains("1")) 1 else 0
                    options.add(answerBean)
                }
            } else if ((curPaperQuestion.question_types == 1
                        || curPaperQuestion.question_types == 2) && firstAnswer?.isNotEmpty() == true
            ) {
                // For types 1 and 2, answer holds the option texts and each option's index is its
                // position. Example: userAnsList ["0","2"] checks the first and third options.
                for (i in 0..firstAnswer.size - 1) {
                    val isCheck =
                        curPaperQuestion.userAnsList?.contains(i.toString()) == true
                    val item = AnswerOptionBean(
                        i, 0,
                        firstAnswer[i],
                        check = isCheck
                    )
                    item.correct =
                        if (curPaperQuestion.standardAnsList.contains(i.toString())) 1 else 0
                    options.add(item)
                }
            }
            // A new adapter is created for each question, and in exam mode its item clicks go to
            // clickOption; review mode registers no click listener, so options cannot be changed.
            optionAdapter = PaperAnswerOptionAdapter()
            optionAdapter.data = options
            if (doType == 0) {
                optionAdapter.setOnItemClickListener { _, _, position ->
                    val item = options[position]
                    clickOption(item)
                }
            }
            rv_answer_option.adapter = optionAdapter
            rv_answer_option.visibility = View.VISIBLE
            ll_et_pic_conainer.visibility = View.GONE
            ll_edit_container.visibility = View.GONE
            ll_objective_standard.visibility = View.VISIBLE
            web_view_standard_answer.visibility = View.GONE
            tv_web_answer_title.visibility = View.GONE
            tv_standard_answer.text = "参考答案: ${curPaperQuestion.standardAnswerText}"
            if (StringUtil.isEmpty(curPaperQuestion.errorRate)) {
                tv_err_rate.text = ""
            } else {
                tv_err_rate.text = "答错率:" + curPaperQuestion.errorRate + "%"
            }
            ll_web_container.removeAllViews()
            ll_web_container.visibility = View.GONE
            tv_my_answer_title.visibility = View.VISIBLE
            tv_my_answer.visibility = View.VISIBLE
            if (!curPaperQuestion.userAnswerText.isNullOrEmpty()) {
                tv_my_answer.text = curPaperQuestion.userAnswerText
            } else {
                tv_my_answer.text = "无"
            }
        } else {
            ll_objective_standard.visibility = View.GONE
            // Type 3 gets one input box per entry in answer, so the entry count decides the number
            // of blanks. The boxes are rebuilt each time, and saved answers fill them by position;
            // extra saved entries beyond the box count are ignored.
            if (curPaperQuestion.question_types == 3) {
                web_view_standard_answer.visibility = View.GONE
                ll_edit_container.removeAllViews()
                if (curPaperQuestion.answer != null) {
                    for (i in curPaperQuestion.answer!!) {
                        val edit = layoutInflater.inflate(
                            R.layout.layout_answer_edit,
                            ll_edit_container, false
                        ) as EditText
                        edit.addTextChangedListener(this)
                        ll_edit_container.addView(edit)
                    }
                }
                ll_et_pic_conainer.visibility = View.GONE
                if (doType == 0) {
                    ll_edit_container.visibility = View.VISIBLE
                    if (curPaperQuestion.userAnsList?.isNotEmpty() == true) {
                        for (i in 0..(curPaperQuestion.userAnsList!!.size - 1)) {
                            if (i < ll_edit_container.childCount) {
                                val edit = ll_edit_container.getChildAt(i) as EditText
                                edit.setText(curPaperQuestion.userAnsList!![i])
                            }
                        }
                    }
                }
                // Reference answers come from answer when its first entry is non-empty, otherwise
                // from question_standard_answer: a String gives one entry, a List gives all
                // entries, and anything else (or a failed cast) gives "无". Each non-empty entry is
                // rendered in its own WebView.
                var standardAnsList = ArrayList<String>()
                if (curPaperQuestion.answer?.isNotEmpty() == true) {
                    val firstStandardAnswer: String? = curPaperQuestion.answer!![0]
                    if (!firstStandardAnswer.isNullOrEmpty()) {
                        standardAnsList = curPaperQuestion.answer!!
                    }
                }
                if (standardAnsList.isEmpty()) {
                    val firstStandardAnswer = curPaperQuestion.question_standard_answer
                    if (firstStandardAnswer is String) {
                        standardAnsList.add(firstStandardAnswer)
                    } else if (firstStandardAnswer is List<*>) {
                        try {
                            standardAnsList.addAll(firstStandardAnswer as List<String>)
                        } catch (e: Exception) {
                            standardAnsList.add("无")
                        }
                    } else {
                        standardAnsList.add("无")
                    }
                }
                ll_web_container.removeAllViews()
                for (answer in standardAnsList) {
                    val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    if (!StringUtil.isEmpty(answer)) {
                        val webView = WebView(mThis)
                        AppUtil.setWebView(webView)
                        webView.setOnLongClickListener {
                            return@setOnLongClickListener true
                        }
                        webView.isLongClickable = false
                        webView.loadDataWithBaseURL(
                            null,
                            AppUtil.getPaperHtmlData(answer),
                            "text/html",
                            "utf-8",
                            null
                        )
                        ll_web_container.addView(webView, lp)
                    }
                }
                ll_web_container.visibility = View.VISIBLE
            } else {
                ll_et_pic_conainer.visibility = View.VISIBLE
                ll_edit_container.visibility = View.GONE
                // For free-text questions only a String question_standard_answer is shown; an
                // empty or non-String value shows "无".
                var firstStandardAnswer = curPaperQuestion.question_standard_answer
                var standardAnswer: String? = null
                if (firstStandardAnswer is String) {
                    standardAnswer = firstStandardAnswer
                }
                if (StringUtil.isEmpty(standardAnswer)) {
                    standardAnswer = "无"
                }
                et_answer.setText(curPaperQuestion.userAnswer)
                ll_web_container.removeAllViews()
                ll_web_container.visibility = View.GONE
                web_view_standard_answer.visibility = View.VISIBLE
                AppUtil.setWebView(web_view_standard_answer)
                web_view_standard_answer.setOnLongClickListener {
                    return@setOnLongClickListener true
                }
                web_view_standard_answer.isLongClickable = false
                web_view_standard_answer.loadDataWithBaseURL(
                    null,
                    AppUtil.getPaperHtmlData(standardAnswer!!),
                    "text/html",
                    "utf-8",
                    null
                )
                // The grid is rebuilt from the question's own attachments, so pictures follow the
                // question. In exam mode the add tile is appended while fewer than MAX_NUMBER are
                // present.
                imageDatas.clear()
                attachs = curPaperQuestion.attachs
                if (attachs != null) {
                    for (attach in attachs!!) {
                        val imageBean = ImageBean()
                        imageBean.paperAttach = attach
                        imageDatas.add(imageBean)
                    }
                }
                if (doType == 0 && imageDatas.size < MAX_NUMBER) {
                    val imageBean = ImageBean()
                    imageBean.localPath = "empty_add"
                    imageDatas.add(imageBean)
                }
                imageAdapter.notifyDataSetChanged()
                changePicCount()
            }
            rv_answer_option.visibility = View.GONE
            tv_web_answer_title.visibility = View.VISIBLE
            // Review mode hides both input areas and shows the user's answer text, with the
            // picture grid only when the question has attachments.
            if (doType != 0) {
                ll_edit_container.visibility = View.GONE
                ll_et_pic_conainer.visibility = View.GONE
                if (attachs?.isNotEmpty() == true) {
                    rv_grid_answer.visibility = View.VISIBLE
                } else {
                    rv_grid_answer.visibility = View.GONE
                }
                tv_my_answer_title.visibility = View.VISIBLE
                tv_my_answer.visibility = View.VISIBLE
                tv_my_answer.text = curPaperQuestion.userAnswerText
            }
        }

        // Shows the analysis in a WebView when present, otherwise the "暂无解析" text;
        // handleAnswerContainer then decides whether the whole answer block is visible for the
        // mode.
        if (curPaperQuestion.question_analyze != null && curPaperQuestion.question_analyze.isNotEmpty()) {
            AppUtil.setWebView(web_view_analyze)
            web_view_analyze.setOnLongClickListener {
                return@setOnLongClickListener true
            }
            web_view_analyze.isLongClickable = false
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
        handleAnswerContainer()
    }

    /**
     * Multiple choice (type 2) only toggles the tapped option. Any other objective type checks
     * exactly the tapped option and, after 100 ms, calls submitEx(false), which records the choice
     * and moves to the next question.
     */
    private fun clickOption(item: AnswerOptionBean) {
        if (curPaperQuestion.question_types == 2) {
            item.check = !item.check
        } else {
            for (bean in options) {
                bean.check = (item == bean)
            }
            HlsApp.getInstance().mHandler?.postDelayed({
                submitEx(false)
            }, 100)
        }
        optionAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> onBackPressed()
            // On the last question the counter button acts like Next, which opens the answer sheet
            // through changeEx. Elsewhere, pending multiple-choice ticks are recorded first so the
            // sheet shows them.
            R.id.tv_datika -> {
                if (curIndex == mPaperArrList!!.size - 1) {
                    submitEx(false)
                } else {
                    tryAutoHandleAnswer()
                    gotoAnswerSheet()
                }
            }
            R.id.ll_pre -> {
                submitEx(true)
            }
            R.id.ll_next -> {
                submitEx(false)
            }
            R.id.tv_share -> {
                StringUtil.isEmpty(curPaperQuestion.exGroupID)
            }
            R.id.tv_feedback_err -> {
                if (getLoginState()) {
                    ExerciseFeedbackActivity.start(mThis, curPaperQuestion.exid, null)
                } else {
                    LoginByWechatActivity.start(mThis)
                }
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
            R.id.tv_audio_btn -> {
                playAudio()
            }
            // Submitting the whole paper asks for confirmation first; only the positive button
            // calls submitExam.
            R.id.tv_submit_exam -> {
                IDialog.getInstance()
                    .showChooseDialog(
                        mThis, null,
                        "确认提交试卷吗?", true, "继续做题",
                        "马上提交"
                    ) {
                        if (DialogInterface.BUTTON_POSITIVE == it) {
                            submitExam()
                        }
                    }
            }
        }
    }

    /**
     * Copies ticked multiple-choice options into the current question as "0,2" and ["0","2"]
     * without moving on. Nothing is written when no option is ticked, so a previous answer is
     * kept.
     */
    private fun tryAutoHandleAnswer() {
        if(curPaperQuestion.question_types == 2) {
            val builder = StringBuilder()
            val userAnsList = ArrayList<String>()
            if(curPaperQuestion.isObjective()){
                for (i in 0..options.size - 1) {
                    val check = options[i].check
                    if (check) {
                        builder.append(i.toString()).append(",")
                        userAnsList.add(i.toString())
                    }
                }
                if(userAnsList.isNotEmpty()) {
                    builder.deleteCharAt(builder.length - 1)
                    curPaperQuestion.userAnswer = builder.toString()
                    curPaperQuestion.userAnsList = userAnsList
                }
            }
        }
    }

    /**
     * The reference-answer block is hidden in exam mode and shown in review mode.
     */
    private fun handleAnswerContainer() {
        if (curPaperQuestion == null) return
        if(doType == 0){
            ll_answer_container.visibility = View.GONE
        }else{
            ll_answer_container.visibility = View.VISIBLE
        }
    }

    /**
     * Moves one question back or forward with bounds checks. Past the last question, experience
     * mode (isExperience 1) only shows a toast; otherwise the answer sheet opens.
     */
    private fun changeEx(isPrev: Boolean) {
        if (isPrev) {
            if (curIndex > 0) {
                prevEx()
            } else {
                ToastUtil.showToastShort("已经是第一题啦!")
            }
        } else {
            // Example: in a 20-question paper, Next at curIndex 19 opens the answer sheet instead
            // of calling nextEx.
            if (curIndex == mPaperArrList!!.size - 1) {
                if (isExperience == 1) {
                    ToastUtil.showToastShort("已经是最后一题啦!")
                } else {
                    gotoAnswerSheet()
                }
            } else {
                nextEx()
            }
        }
    }

    private var mIsPrev = false

    /**
     * Records the current input into curPaperQuestion, then moves with changeEx. Review mode skips
     * recording. In exam mode a question with pictures still uploading is not left: an upload is
     * started if none is running, a toast is shown, and the method returns without moving.
     */
    private fun submitEx(isPrev: Boolean) {
        if (mPaperArrList == null) {
            ToastUtil.showToastShort("数据异常")
            finish()
            return
        }
        if (doType > 0) {
            changeEx(isPrev)
            return
        }
        mIsPrev = isPrev
        var hasAnswer = false
        val builder = StringBuilder()
        val userAnsList = ArrayList<String>()
        // Objective answers are option indices joined by commas; the trailing comma is removed
        // when at least one option is ticked. Example: ticks on options 0 and 2 give "0,2".
        if (curPaperQuestion.isObjective()) {
            for (i in 0..(options.size - 1)) {
                val check = options[i].check
                if (check) {
                    hasAnswer = true
                    builder.append(i.toString()).append(",")
                    userAnsList.add(i.toString())
                }
            }
            if (hasAnswer) {
                builder.deleteCharAt(builder.length - 1)
            }
        } else if (curPaperQuestion.question_types == 3) {
            // Type 3 joins every box, empty ones included, so positions stay aligned: "a", "" and
            // "c" give "a,,c". One non-empty box is enough for hasAnswer.
            if (ll_edit_container.childCount > 0) {
                for (i in 0..(ll_edit_container.childCount - 1)) {
                    val edit = ll_edit_container.getChildAt(i) as EditText
                    val str = edit.text.toString().trim()
                    if (str.isNotEmpty()) {
                        hasAnswer = true
                    }
                    builder.append(str).append(",")
                    userAnsList.add(str)
                }
            }
            if (hasAnswer) {
                builder.deleteCharAt(builder.length - 1)
            }
        } else {
            val str = et_answer.text.toString()
            val trimStr = str.trim()
            builder.append(trimStr)
            if (trimStr.isNotEmpty()) {
                hasAnswer = true
            }
            // imageDatas larger than 1 means at least one real picture (or a full grid without the
            // add tile), which counts as an answer even without text.
            if (imageDatas.size > 1) {
                hasAnswer = true
            }
        }
        if (hasAnswer) {
            val requestBean = ReqSubmitQuestionBean()
            // Pictures are only gathered when the text-and-picture area is visible, and only once
            // countSuccess has reached imgCount, meaning every picture has a paperAttach.
            if (ll_et_pic_conainer.visibility == View.VISIBLE && imageDatas.size > 1) {
                if (countSuccess < imgCount) {
                    if (!uploading) {
                        tryUploadPic()
                    }
                    ToastUtil.showToastShort("附件还在上传中，请稍等!")
                    return
                }
                requestBean.attachs = arrayListOf()
                for (imageBean in imageDatas) {
                    if (imageBean.paperAttach != null) {
                        requestBean.attachs!!.add(imageBean.paperAttach!!)
                    }
                }
            }
            submitting = true
            var answerStatus = "1"
            // Multiple choice is right ("1") only when the same number of options is ticked and
            // all of them are in standardAnsList, for example ["0","2"] against ["2","0"]. Types 1
            // and 6 compare the joined string with question_standard_answer. Any other type gets
            // "2".
            if (curPaperQuestion.isObjective()) {
                if (curPaperQuestion.question_types == 2) {
                    answerStatus =
                        if (userAnsList.size == curPaperQuestion.standardAnsList.size && curPaperQuestion.standardAnsList.containsAll(
                                userAnsList
                            )
                        ) "1" else "0"
                } else if (curPaperQuestion.question_types == 1 || curPaperQuestion.question_types == 6) {
                    answerStatus =
                        if (builder.toString() == curPaperQuestion.question_standard_answer) "1" else "0"
                } else {
                    answerStatus = "2"
                }
            } else {
                answerStatus = "2"
            }
            requestBean.prodID = mParams.prodID
            requestBean.paperID = mParams.paperID
            requestBean.exerciseID = curPaperQuestion.exid
            requestBean.exerciseGroupID = curPaperQuestion.exGroupID
            requestBean.answerStatus = answerStatus
            // Objective answers go in answer1 and subjective ones in answer2; the matching value,
            // status, userAnsList and, for subjective questions, the attachments are then stored
            // on curPaperQuestion, where saveAnswer, sheetItems and submitExam read them.
            if (curPaperQuestion.isObjective()) {
                requestBean.answer1 = builder.toString()
                requestBean.answer2 = ""
            } else {
                requestBean.answer1 = ""
                requestBean.answer2 = builder.toString()
            }
            if (curPaperQuestion.isObjective()) {
                curPaperQuestion.userAnswer = requestBean.answer1
            } else {
                curPaperQuestion.userAnswer = requestBean.answer2
                curPaperQuestion.attachs = requestBean.attachs
            }
            curPaperQuestion.answerStatus = requestBean.answerStatus
            curPaperQuestion.userAnsList = userAnsList
            // Both branches move on, so an unanswered question can be skipped while its earlier
            // stored answer stays unchanged.
            changeEx(isPrev)
        } else {
            changeEx(isPrev)
        }
    }

    /**
     * prevEx and nextEx change curIndex before indexing and do no bounds check; changeEx and the
     * loading code guard the range.
     */
    private fun prevEx() {
        curPaperQuestion = mPaperArrList!![--curIndex]
        fillData()
    }

    private fun nextEx() {
        curPaperQuestion = mPaperArrList!![++curIndex]
        fillData()
    }

    /**
     * In exam mode the answer sheet receives the elapsed time in seconds: examtime 90 with
     * 1,200,000 ms left gives 5400 - 1200 = 4200. A negative leftTime is treated as 0 first.
     */
    private fun gotoAnswerSheet() {
        if(doType == 0){
            if(leftTime < 0){
                leftTime = 0L
            }
            AnswerSheetExamActivity.sDoPaperTime = examPaperBean!!.examtime * 60 - (leftTime / 1000).toInt()
        }
        AnswerSheetExamActivity.start(
            mThis, mParams, curIndex, sheetItems(),
            null
        )
    }

    /**
     * The answer sheet lists the questions as ExerciseItemBean: number, type (1 single, 2 multiple,
     * 12 blanks, 13 written) and, once answered, the answer with its status.
     */
    private fun sheetItems() = ArrayList(mPaperArrList!!.map { q ->
        ExerciseItemBean().apply {
            ID = q.exid
            index = q.index
            // Type 6 is shown as single choice on the sheet, type 3 as 12, and every other
            // non-choice type as 13.
            questionType = when (q.question_types) { 1, 2 -> q.question_types; 6 -> 1; 3 -> 12; else -> 13 }
            // A question gets an answer entry only when it has answer text or attachments, so the
            // sheet can tell answered questions apart.
            if (!q.userAnswer.isNullOrEmpty() || !q.attachs.isNullOrEmpty()) answer = PaperAnswerBean().apply {
                answerStatus = q.answerStatus?.toIntOrNull()
                answer2 = q.userAnswer
                imgs = q.attachs?.mapTo(ArrayList()) { it.fileUrl }
            }
        }
    })

    /**
     * Uploads picture index and continues by recursion with countSuccess as the next index, so
     * pictures go one at a time in list order. It stops and clears uploading when countSuccess
     * reaches imgCount, the index passes the list end, or an upload fails.
     */
    private fun uploadPic(index: Int) {
        val batchToken = examViewModel.aliOssLiveData.value
        if (index < imageDatas.size) {
            val imgData = imageDatas[index]
            // A compressed path already in pathUrlMap reuses its URL and builds the attachment
            // without a network call.
            val url = pathUrlMap[imgData.compressPath]
            // compressPath is set by compressAllPic; the attachment records the URL plus the
            // compressed file's size, extension and name.
            if (url?.isNotEmpty() == true) {
                val file = File(imgData.compressPath!!)
                val attach = PaperAttachBean()
                imgData.paperAttach = attach
                attach.fileUrl = url
                attach.fileSize = file.length().toString()
                attach.fileType = FileUtil.getFileExtension(imgData.compressPath!!)
                attach.fileName = file.name
                countSuccess++
                if (countSuccess < imgCount) {
                    uploadPic(countSuccess)
                } else {
                    uploading = false
                }
            } else {
                FileUploadManager.getInstance().uploadImage(
                    batchToken,
                    imgData.compressPath, object : FileUploadListener {
                        // The returned objectKey is stored as fileUrl and cached for the path. An
                        // empty key neither advances nor clears uploading.
                        override fun onSuccess(objectKey: String?) {
                            val url = objectKey
                            if (url?.isNotEmpty() == true) {
                                countSuccess++
                                val file = File(imgData.compressPath!!)
                                pathUrlMap[imgData.compressPath!!] = url
                                val attach = PaperAttachBean()
                                imgData.paperAttach = attach
                                attach.fileUrl = url
                                attach.fileSize = file.length().toString()
                                attach.fileType = FileUtil.getFileExtension(imgData.compressPath!!)
                                attach.fileName = file.name
                                if (countSuccess < imgCount) {
                                    uploadPic(countSuccess)
                                } else {
                                    uploading = false
                                }
                            }
                        }

                        // On failure only the flag is cleared; countSuccess stays put, so the next
                        // tryUploadPic restarts at the same picture.
                        override fun onFailed(objectKey: Any?) {
                            uploading = false
                        }
                    })
            }
        } else {
            uploading = false
        }
    }

    /**
     * Runs on the worker thread started in onActivityResult. It compresses each new local picture,
     * skipping the add tile and uploaded items, into a thumbnail path fitted to the screen size,
     * and reuses an existing thumbnail file. Each path assignment and the final tryUploadPic are
     * posted to the main thread in that order, so every compressPath is set before uploading
     * starts.
     */
    private fun compressAllPic(beans: List<ImageBean>) {
        for (imageBean in beans) {
            if (imageBean.localPath != "empty_add" && imageBean.paperAttach == null) {
                val localPath = imageBean.localPath!!
                val dest = File(AppFileUtil.getThumbnailPath(File(localPath)))
                if (!dest.exists()) {
                    val dm = UIUtil.getDisplayMetrics(this)
                    BitmapUtils.compressPicToFile(
                        File(localPath),
                        dest,
                        dm.widthPixels,
                        dm.heightPixels,
                        1572864
                    )
                }
                val compressed = dest.absolutePath
                runOnUiThread { imageBean.compressPath = compressed }
            }
        }
        runOnUiThread { tryUploadPic() }
    }

    /**
     * Uploading needs a token. Without one, it is requested and the aliOssLiveData observer starts
     * uploadPic; with one, uploading starts at countSuccess immediately.
     */
    private fun tryUploadPic() {
        uploading = true
        if (examViewModel.aliOssLiveData.value == null) {
            examViewModel.getMockAliossHeadData()
        } else {
            uploadPic(countSuccess)
        }
    }

    /**
     * Redraws the audio bar for audioStatus. States 2 and 3 offer replay; other values leave the
     * bar unchanged.
     */
    private fun updateAudioView() {
        when (audioStatus) {
            0 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_wait)
                tv_audio_btn.text = "点击开始播放"
                tv_audio_btn.visibility = View.VISIBLE
                tv_autio_time.visibility = View.GONE
                tv_autio_time.text = ""
                hpb_audio.visibility = View.GONE
            }
            1 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_start)
                tv_audio_btn.visibility = View.GONE
                tv_autio_time.visibility = View.VISIBLE
                hpb_audio.visibility = View.VISIBLE
            }
            2,
            3 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_wait)
                tv_audio_btn.text = "点击重新播放"
                tv_audio_btn.visibility = View.VISIBLE
                tv_autio_time.visibility = View.GONE
                hpb_audio.visibility = View.GONE
                tv_autio_time.text = ""
            }
        }
    }

    /**
     * A fresh MediaPlayer is built whenever none exists (stopAudio releases and clears it).
     * Playback starts in the prepared callback, which also starts a 24-hour countdown used only as
     * a one-second ticker for progress. Completion or error updates the view and then releases the
     * player; stopAudio resets audioStatus to 0 without redrawing, so the replay prompt stays
     * visible.
     */
    private fun playAudio() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setOnPreparedListener {
                audioDuration = mediaPlayer!!.duration
                mediaPlayer?.start()
                handleAudioTime(0)
                startTimer(24 * 60 * 60 * 1000)
            }
            mediaPlayer!!.setOnCompletionListener {
                audioStatus = 2
                cancelTimer()
                updateAudioView()
                stopAudio()
            }
            mediaPlayer!!.setOnErrorListener { mp, what, extra ->
                audioStatus = 3
                cancelTimer()
                updateAudioView()
                stopAudio()
                true
            }
        }
        audioStatus = 1
        updateAudioView()
        try {
            // prepareAsync returns at once; start happens in the prepared listener. An exception
            // here resets to idle and shows "音频播放失败".
            mediaPlayer?.setDataSource(curPaperQuestion.subject_addon)
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            stopAudio()
            updateAudioView()
            ToastUtil.showToastShort("音频播放失败")
        }
    }

    /**
     * Does nothing when idle. Otherwise it resets the progress bar, stops (errors ignored) and
     * releases the player, and clears it so the next playAudio builds a new one.
     */
    private fun stopAudio() {
        if (audioStatus != 0) {
            try {
                hpb_audio.setProgress(0.0)
                mediaPlayer?.stop()
            } catch (e: Exception) {

            }
            mediaPlayer?.release()
            mediaPlayer = null
            audioStatus = 0
        }
    }

    /**
     * Restarts the exam countdown from leftTime ms with one-second ticks. Each tick updates the
     * label and the field leftTime; at the end the label reads "考试已结束", leftTime becomes 0 and the
     * paper is submitted without confirmation.
     */
    private fun startExamTimer(leftTime: Long) {
        examTimer?.cancel()
        examTimer = object : CountDownTimer(leftTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                handleExamTime(millisUntilFinished)
                this@PaperExamActivity.leftTime = millisUntilFinished
            }

            override fun onFinish() {
                tv_exam_timer.text = "考试已结束"
                this@PaperExamActivity.leftTime = 0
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
     * Formats the remaining time as hh:mm:ss with two digits each; 65,000 ms shows "00:01:05".
     */
    private fun handleExamTime(millisUntilFinished: Long) {
        if (timeDF == null) {
            timeDF = DecimalFormat("00")
        }
        val longTime = millisUntilFinished
        val hour =
            longTime % (24 * 60 * 60 * 1000) / (60 * 60 * 1000)
        val min = longTime % (60 * 60 * 1000) / (60 * 1000)
        val sec = longTime % (60 * 1000) / 1000
        sb.setLength(0)
        sb.append("距考试结束: ").append(timeDF!!.format(hour)).append(":")
            .append(timeDF!!.format(min)).append(":").append(timeDF!!.format(sec))
        tv_exam_timer.text = sb.toString()
    }

    /**
     * Ticks every second only to poll the player position; a position of 0 before playback begins
     * is skipped.
     */
    private fun startTimer(leftTime: Long) {
        timer?.cancel()
        timer = object : CountDownTimer(leftTime, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                if (mediaPlayer != null) {
                    val curPos = mediaPlayer!!.currentPosition
                    if (curPos > 0) {
                        handleAudioTime(curPos)
                    }
                }
            }

            override fun onFinish() {

            }
        }
        timer!!.start()
    }

    /**
     * Example: duration 95,000 ms at position 30,000 gives progress about 0.316 and 65 s left,
     * shown as "剩余:01:05".
     */
    private fun handleAudioTime(curPos: Int) {
        if (timeDF == null) {
            timeDF = DecimalFormat("00")
        }
        hpb_audio.setProgress(1.0 * curPos / audioDuration)
        val leftTime: Int = (audioDuration - curPos) / 1000
        val min: Int = leftTime / 60
        val sec: Int = leftTime % 60
        sb.setLength(0)
        sb.append("剩余:").append(timeDF!!.format(min)).append(":").append(timeDF!!.format(sec))
        tv_autio_time.text = sb.toString()
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Builds the whole-paper request from the answers stored on the question beans. Ticked
     * multiple choices on the current question are recorded first. doPaperTime is elapsed seconds
     * (examtime minutes × 60 minus remaining seconds). Without a network only a toast is shown and
     * nothing is sent.
     */
    private fun submitExam() {
        if (NetworkUtil.isNetworkAvailable()) {
            val requestBean = ReqMockPaperAnswerBean()
            requestBean.prodID = mParams.prodID
            requestBean.paperID = mParams.paperID
            requestBean.doPaperTime = examPaperBean!!.examtime * 60 - (leftTime / 1000).toInt()
            tryAutoHandleAnswer()
            // The card maps question ID to its answer: the first index string for types 1 and 6,
            // the full index list for multiple choice. Only objective questions with a non-empty
            // userAnsList are included.
            requestBean.card = hashMapOf<String, Any>()
            for (pr in mPaperArrList!!) {
                if (!pr.userAnsList.isNullOrEmpty() && pr.isObjective()) {
                    if (pr.question_types == 1 || pr.question_types == 6) {
                        requestBean.card!![pr.exid] = pr.userAnsList!![0]
                    } else {
                        requestBean.card!![pr.exid] = pr.userAnsList!!
                    }
                }
            }
            showProgressDialog()
            // paperType 2 goes to the entrance endpoint, whose success arrives as the
            // "entrance_exam_submit_success" event.
            if(mParams.paperType == 2){
                examViewModel.submitEntranceAnswer(requestBean)
            }else{
                examViewModel.submitMockAnswer(requestBean)
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    /**
     * The watermark always shows the school label, plus the masked mobile for a logged-in user. A
     * number longer than 8 characters keeps its first 3 and everything from index 7, with four
     * asterisks between; an 11-digit number keeps 3 + 4 digits.
     */
    private fun addWaterMark() {
        var phoneNum: String? = null
        if (getLoginState()) {
            val userInfoBean: UserInfoBean =
                NetDataManager.userInfoBean!!
            phoneNum = userInfoBean.mobile
            if (!phoneNum.isNullOrEmpty() && phoneNum.length > 8) {
                val start: String = phoneNum.substring(0, 3)
                val end: String = phoneNum.substring(7)
                phoneNum = "$start****$end"
            }
        }
        if (StringUtil.isEmpty(phoneNum)) {
            phoneNum = "示例网校"
        }
        val list: MutableList<String> = ArrayList()
        list.add(" 示例网校 ")
        if (getLoginState()) {
            list.add(phoneNum!!)
        }
        fl_water_mark.background = WaterMarkBg(mThis, list, -30, 13)
    }

    /**
     * Handles the picker result. Request code 5 is the picture selection started in selectPic.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode) {
            if (requestCode == 5) { // 图片选择
                val selectList = PictureSelector.obtainSelectorList(data)
                if (null != selectList && selectList.isNotEmpty()) {
                    // The grid is rebuilt as existing attachments first (already uploaded, so
                    // countSuccess starts at their count), then the new picks. The upload loop
                    // depends on this order, since it resumes at index countSuccess.
                    imageDatas.clear()
                    countSuccess = 0
                    if (attachs?.isNotEmpty() == true) {
                        for (attach in attachs!!) {
                            val imageBean = ImageBean()
                            imageBean.paperAttach = attach
                            imageDatas.add(imageBean)
                        }
                        countSuccess = attachs!!.size
                    }
                    for (media in selectList) {
                        val imageBean = ImageBean()
                        // The path comes from realPath, then sandboxPath, then path. A value not
                        // starting with "/" is treated as a URI and resolved to a file path.
                        var localPath = if(!media.realPath.isNullOrEmpty()){
                            media.realPath
                        } else if (!media.sandboxPath.isNullOrEmpty()) {
                            media.sandboxPath
                        } else {
                            media.path
                        }
                        if (localPath.startsWith("/")) {
                        }else {
                            localPath =
                                FileUriUtils(mThis).getFilePathByUri(Uri.parse(localPath))
                        }
                        imageBean.localPath = localPath
                        imageBean.localMedia = media
                        imageDatas.add(imageBean)
                    }
                    // imgCount is taken before the add tile is appended, so it counts real
                    // pictures only.
                    imgCount = imageDatas.size
                    if (imageDatas.size < MAX_NUMBER) {
                        val imageBean = ImageBean()
                        imageBean.localPath = "empty_add"
                        imageDatas.add(imageBean)
                    }
                    imageAdapter.notifyDataSetChanged()
                    changePicCount()
                    // Compression runs on a worker thread; compressAllPic() hands the compressed
                    // paths and the first tryUploadPic() call back to the main thread.
                    val beans = ArrayList(imageDatas)
                    // Works on a copy of the list, so the grid list can change while compression
                    // runs.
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
     * In a non-experience exam, leaving needs confirmation and saves the answers locally first;
     * review and experience modes finish at once.
     */
    override fun onBackPressed() {
        if(doType == 0 && isExperience == 0) {
            IDialog.getInstance()
                .showChooseDialog(
                    mThis, null,
                    "您尚未完成练习，确认退出吗？", true
                ) {
                    if (DialogInterface.BUTTON_POSITIVE == it) {
                        saveAnswer()
                        finish()
                    }
                }
        }else{
            finish()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Stores progress per user and paper under "entranceAnswer-<userID>-<paperID>": leftTime,
     * curIndex and the userAnswer of each answered objective question, keyed by question ID. All
     * values are strings so loadAnswer can read them back as String.
     */
    fun saveAnswer() {
        if(mPaperArrList?.isNotEmpty() == true) {
            var answerMap = hashMapOf<String, String>()
            val userId = SharePreferencesUtil.getString("userID")
            val mockPaperID = mParams.paperID
            answerMap["leftTime"] = this.leftTime.toString()
            answerMap["curIndex"] = this.curIndex.toString()
            for (pr in mPaperArrList!!) {
                if (!pr.userAnsList.isNullOrEmpty() && pr.isObjective()) {
                    answerMap[pr.exid] = pr.userAnswer
                }
            }
            if(answerMap.isNotEmpty()) {
                PaperDataSPUtil.saveString(
                    "entranceAnswer-$userId-$mockPaperID",
                    RetrofitManager.gson.toJson(answerMap)
                )
            }else{
                PaperDataSPUtil.removeKey("entranceAnswer-$userId-$mockPaperID")
            }
        }
    }

    /**
     * Restores what saveAnswer stored. The saved curIndex is reduced by one because the caller
     * then calls nextEx: a saved 4 becomes 3 and nextEx shows question 4 again.
     */
    fun loadAnswer() {
        if(mPaperArrList?.isNotEmpty() == true) {
            val userId = SharePreferencesUtil.getString("userID")
            val mockPaperID = mParams.paperID
            val answerJson = PaperDataSPUtil.getString("entranceAnswer-$userId-$mockPaperID")
            if (answerJson?.isNotEmpty() == true) {
                val itemGsonObj: HashMap<*, *> =
                    RetrofitManager.gson.fromJson(
                        answerJson,
                        HashMap::class.java
                    )
                if (itemGsonObj["leftTime"] != null) {
                    leftTime = (itemGsonObj["leftTime"] as String).toLong()
                }
                if (itemGsonObj["curIndex"] != null) {
                    curIndex = (itemGsonObj["curIndex"] as String).toInt()-1
                }
                for (pr in mPaperArrList!!) {
                    if (itemGsonObj.containsKey(pr?.exid)) {
                        pr.userAnswer = itemGsonObj[pr?.exid] as String
                        // Multiple-choice answers are split, sorted and turned into letters: "2,0"
                        // gives userAnsList ["0","2"] and text "A、C".
                        if (pr.question_types == 2) {
                            pr.userAnsList = arrayListOf()
                            val ansStrArr = pr.userAnswer!!.split(",").sorted()
                            sb.setLength(0)
                            for (i in 0..(ansStrArr.size - 1)) {
                                val ansCode = ansStrArr[i]
                                pr.userAnsList!!.add(ansCode)
                                if (i > 0) {
                                    sb.append("、")
                                }
                                sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ"[ansCode.toInt()])
                            }
                            pr.userAnswerText = sb.toString()
                        } else {
                            // Other answers become a single list entry and one letter; a value
                            // that is not a number leaves the text unset because the exception is
                            // caught.
                            pr.userAnsList = arrayListOf()
                            try {
                                pr.userAnsList!!.add(pr.userAnswer!!)
                                pr.userAnswerText = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"[pr.userAnswer!!.toInt()].toString()
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutResId() = R.layout.activity_paper_exam

    /**
     * Stops playback and both countdowns so no callback touches the views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopAudio()
        cancelTimer()
        cancelExamTimer()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventEntity: EventEntity) {
        // Events from other screens. "answer_sheet_position" jumps to the chosen index using the
        // one-below-then-nextEx pattern. "to_background" saves answers and stops the exam timer,
        // and "to_foreground" restarts it from the saved leftTime.
        when (eventEntity.key) {
            "answer_sheet_position" -> {
                if(mPaperArrList?.isNotEmpty() == true) {
                    val position = eventEntity.value as Int
                    curIndex = position - 1
                    nextEx()
                }
            }
            "to_foreground"->{
                // Only the exam itself is timed; a review shows the time it took.
                if (doType == 0) {
                    beginExamTimer()
                }
            }
            "to_background"->{
                saveAnswer()
                cancelExamTimer()
            }
            "entrance_exam_submit_success"->{
                // After a successful entrance submission the local draft is deleted, so a later
                // attempt starts empty, and the report screen opens with the product ID and paper
                // name.
                dismissProgressDialog()
                val userId = SharePreferencesUtil.getString("userID")
                val mockPaperID = mParams.paperID
                PaperDataSPUtil.removeKey("entranceAnswer-$userId-$mockPaperID")
                val intent = Intent(this, ExamReportActivity::class.java)
                intent.putExtra("arg", mParams.prodID)
                intent.putExtra("arg1", mParams.paperName)
                startActivity(intent)
                finish()
            }
        }
    }

    companion object {
        /**
         * Opens the screen only when a network is available; otherwise only a toast is shown.
         */
        fun start(
            context: Context,
            params: PaperMainBean
        ) {
            if (NetworkUtil.isNetworkAvailable()) {
                val intent = Intent(context, PaperExamActivity::class.java)
                intent.putExtra("arg", params)
                context.startActivity(intent)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }
}
