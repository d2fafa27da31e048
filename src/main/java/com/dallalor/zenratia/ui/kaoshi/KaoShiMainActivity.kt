/*
 * Shows an exam paper one question at a time and runs in two broad modes chosen by doType: 0 takes
 * the exam with a countdown and answer submission, while positive values review a graded paper
 * with correctness seals, teacher marks and collection toggling. refreshData asks the view models
 * for data, and their LiveData observers flatten the paper groups into mPaperArrList, merge saved
 * or server answers into the questions, and then call showExerciseView, which enters the first
 * question through nextEx and fillData. Moving between questions goes through submitEx, which
 * sends a changed answer before changeEx moves curIndex. Picture answers are compressed on a
 * worker thread and uploaded one by one before they can be submitted. curIndex, curPaperQuestion,
 * answerChange, imageDatas, countSuccess and imgCount are shared by these steps, so
 * curPaperQuestion must be set before fillData renders it.
 */
package com.dallalor.zenratia.ui.kaoshi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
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
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.ReqSubmitKaoShiAnswerBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.disablePaperWaterMark
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.uploader.FileUploadManager
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.kaoshi.report.KaoShiPaperReportActivity
import com.dallalor.zenratia.ui.kaoshi.sheet.KaoShiAnswerSheetActivity
import com.dallalor.zenratia.ui.paper.AnswerOptionBean
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.ui.paper.main.PaperAnswerOptionAdapter
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.PaperSPUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.KaoShiViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import com.dallalor.zenratia.widget.WaterMarkBg
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia

import com.luck.picture.lib.language.LanguageConfig
import kotlinx.android.synthetic.main.activity_kaoshi_main.*

import java.io.File
import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KaoShiMainActivity : SelectImageBaseActivity(), TextWatcher {

    /**
     * Mode flag read from the launch params in initData. 0 means taking the exam; the review
     * branches test for values above 0, and most rendering methods check it.
     */
    var doType: Int = 0
    /**
     * Launch parameters passed as the Serializable extra "arg". It carries cardID, examinationID,
     * paperUrl, seconds, isContinue and isShowReport; paperUrl is overwritten by the parse
     * response in review mode.
     */
    lateinit var mParams: KaoShiMainBean
    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }
    private val kaoShiViewModel: KaoShiViewModel by lazy {
        ViewModelProvider(this).get(KaoShiViewModel::class.java)
    }
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Scratch builder reused by fillData, updateAnswer and handleAudioTime. Each user clears it
     * with setLength(0) before appending, so no text carries over between them.
     */
    var sb: StringBuilder = java.lang.StringBuilder()
    /**
     * Cap on pictures per subjective answer. The "empty_add" add tile is only appended while fewer
     * than this many images are listed, and selectPic subtracts already uploaded attachments from
     * it.
     */
    val MAX_NUMBER = 6
    lateinit var optionAdapter: PaperAnswerOptionAdapter

    /**
     * Backing list of imageAdapter: the current answer's pictures, plus in exam mode a trailing
     * placeholder whose localPath is "empty_add". The adapter is given this same list instance, so
     * every change must be followed by notifyDataSetChanged.
     */
    lateinit var imageDatas: ArrayList<ImageBean>
    /**
     * Teacher-annotated pictures for the current question, filled only in review mode and shown
     * through teacherMarkedAdapter.
     */
    lateinit var markedList: ArrayList<ImageBean>
    lateinit var imageAdapter: ImageAdapter
    lateinit var teacherMarkedAdapter: ImageAdapter
    /**
     * Maps a compressed file path to its uploaded URL, so a repeated uploadPic pass reuses the URL
     * instead of sending the same file again.
     */
    val pathUrlMap = HashMap<String, String>()
    /**
     * Set by text edits, option taps and picture changes. submitEx only sends an answer while it
     * is true, and fillData clears it on every question switch.
     */
    var answerChange = false
    /**
     * Zero-based position of the shown question in mPaperArrList. It starts at -1 so that the
     * first nextEx, which pre-increments, lands on 0.
     */
    var curIndex = -1
    /**
     * 1 shows the analysis section in updateAnswer. The paper parse response replaces it in review
     * mode.
     */
    var isShowParse = 1
    lateinit var curPaperQuestion: ExerciseItemBean
    /**
     * True while a signature fetch or the upload chain is running. submitEx refuses to submit
     * while it is set, and each exit path of uploadPic clears it.
     */
    internal var uploading = false
    lateinit var sbCount: StringBuilder
    /**
     * URLs already uploaded for the current question. updateAnswer resets it to null and then
     * reloads it from the saved answer; delPic and onActivityResult keep it in line with
     * imageDatas.
     */
    var attachs: ArrayList<String>? = null
    /**
     * Stem HTML last loaded into web_view_question. When consecutive questions share a stem,
     * fillData skips reloading it.
     */
    private var lastStem: String? = null
    /**
     * Number of leading pictures in imageDatas that already have a URL. It doubles as the index
     * uploadPic handles next, and fillData resets it to 0 on each question.
     */
    var countSuccess = 0
    /**
     * Count of real pictures, set in onActivityResult before the placeholder is appended.
     * Uploading ends once countSuccess reaches it.
     */
    var imgCount = 0
    /**
     * Question type whose label is currently displayed. -1 forces the first question to set the
     * label.
     */
    private var lastQuestionType = -1
    /**
     * Created only in exam mode. It delivers MSG_WHAT_AUTO_NEXT, which clickOption posts after a
     * single-choice tap; in review mode it stays null and the ?. calls do nothing.
     */
    var mHandler: Handler? = null

    /**
     * When the activity is recreated from saved state it finishes at once instead of rebuilding,
     * so the question list, timers and upload state never need restoring.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            finish()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_kaoshi_main
    }

    override fun initData() {
        super.initData()

        // A missing or wrongly typed extra fails this cast, so every launch must put a
        // KaoShiMainBean under "arg".
        mParams = intent.getSerializableExtra("arg") as KaoShiMainBean

        doType = mParams.doType
        if (doType == 0) {
            tv_act_title.text = "考试"
            rv_grid_answer.visibility = View.GONE
            tv_my_answer_title.visibility = View.GONE
            tv_my_answer.visibility = View.GONE
            // The no-argument Handler binds to the looper of the thread that creates it, here the
            // main thread, so the delayed submitEx runs on the UI thread.
            mHandler = object : Handler() {
                override fun handleMessage(msg: Message) {
                    if (msg.what == MSG_WHAT_AUTO_NEXT) {
                        submitEx(false)
                    }
                }
            }
        } else if (doType == 1) {
            tv_act_title.text = "查看试卷"
            ll_exam_timer_container.visibility = View.GONE
            iv_collect_exercise.visibility = View.VISIBLE
        }

        // Created before refreshData, because refreshData immediately switches it to the LOADING
        // state.
        loadPageHolder = LoadPageHolder(rl_container)
        loadPageHolder.setBackgroundClickEnable(false, true)

        // Adapters must exist before refreshData, since the data observers end in updateAnswer,
        // which notifies imageAdapter.
        initImage()

        refreshData()
        addWaterMark()
    }

    private fun initImage() {
        sbCount = java.lang.StringBuilder()
        imageDatas = ArrayList()
        markedList = ArrayList()
        imageAdapter = ImageAdapter(object : ImageAdapter.ImageClickListener {
            override fun clickPic(bean: ImageBean) {
                // The placeholder tile starts the permission request that leads to picking
                // pictures. Any other tile opens a full-screen preview.
                if (bean.localPath == "empty_add") {
                    showDialogRequestImagePermissions("需要获取你的存储和相机权限，用以拍摄或选择相册图作为答题内容")
                } else {
                    showLargeImage(bean)
                }
            }

            // Removes the picture, drops its URL from attachs, lowers imgCount, and lowers
            // countSuccess only if the picture had been uploaded. It then re-adds the add tile if
            // missing: with six pictures there is no tile, so deleting one leaves five pictures
            // plus a new tile.
            override fun delPic(bean: ImageBean) {
                imageDatas.remove(bean)
                changePicCount()

                if (!attachs.isNullOrEmpty()) {
                    val attachUrl = bean.fileUrl
                    if (attachUrl != null && attachUrl.length > 0) {
                        attachs?.remove(attachUrl)
                    }
                }

                // True when the add tile is still last, meaning no new tile has to be appended.
                val doAdd =
                    if (imageDatas.isNotEmpty() && imageDatas.last().localPath == "empty_add") {
                        true
                    } else {
                        false
                    }

                imgCount--
                val delUrl = bean.fileUrl
                // Only pictures that carried a URL were counted by countSuccess, so only those
                // lower it, and the guard keeps the count from going below zero.
                if (delUrl != null && delUrl.length > 0 && countSuccess > 0) {
                    countSuccess--
                }
                if (!doAdd) {
                    var bean = ImageBean()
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

        // Pads get six columns and phones three, so on a pad up to six tiles fit in one row.
        val gridColumns = if (AppUtil.isFitPadUI()) {
            6
        } else {
            3
        }

        // The exam answer pictures go into the editable grid rv_grid. Review mode puts them in
        // rv_grid_answer next to the teacher-marked grid.
        if (doType == 0) {
            rv_grid.adapter = imageAdapter
            rv_grid.layoutManager = GridLayoutManager(mThis, gridColumns)
        } else {
            rv_grid_answer.adapter = imageAdapter
            rv_grid_answer.layoutManager = GridLayoutManager(mThis, gridColumns)
            rv_grid_answer_marked.adapter = teacherMarkedAdapter
            rv_grid_answer_marked.layoutManager = GridLayoutManager(mThis, gridColumns)
        }
    }

    override fun bindEvent() {
        super.bindEvent()

        tv_back.setOnClickListener(this)
        tv_datika.setOnClickListener(this)
        tv_pre.setOnClickListener(this)
        tv_next.setOnClickListener(this)
        ll_content_container.setOnClickListener(this)
        tv_show_analyze.setOnClickListener(this)
        iv_audio.setOnClickListener(this)
        tv_submit_exam.setOnClickListener(this)
        et_answer.addTextChangedListener(this)
        iv_collect_exercise.setOnClickListener(this)

        // seekbarDrag is true while the thumb is held, so handleAudioTime does not move it. The
        // player seeks only once, on release, to the chosen millisecond position.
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
                mediaPlayer?.seekTo(seekBar.progress)
            }

            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
            }
        })

        netDataObserver()
    }

    /**
     * Wires every network response to the screen, keyed by the request type carried in each error.
     */
    private fun netDataObserver() {
        kaoShiViewModel.errorLiveData.observe(this, {
            when (it.type) {
                "getPaperStructQuestion" -> {
                    showEmptyOrError(loadPageHolder, it)
                    tv_datika.visibility = View.GONE
                }
                "getPaperParse" -> {
                    showEmptyOrError(loadPageHolder, it)
                    tv_datika.visibility = View.GONE
                }
                "getKaoShiAnswer" -> {
                    showExerciseView()
                }
                "submitKaoShiAnswer" -> {

                }
            }
        })

        // Registered with observeForever, so it is not tied to the activity's lifecycle. It acts
        // only when the final submission fails after the countdown has run out: the paper is still
        // closed and the finish event is broadcast with the cardID.
        kaoShiViewModel.errorLiveData.observeForever {
            if ("submitKaoShiPaper" == it.type && doPaperTimerEnd) {
                finishDoPaper()
                EventBus.getDefault().post(EventEntity("kaoshi_finish_paper", mParams.cardID))
            }
        }

        // Drops empty groups, flattens the questions, numbers them, fills shared material,
        // restores answers and then either waits for server answers or shows the paper.
        kaoShiViewModel.paperQuestionInfoLiveData.observe(this, {
            if (it.structure == null || it.structure.isEmpty()) {
                mPaperInfo = null
                tv_datika.visibility = View.GONE
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                // The loop runs backwards so that removeAt does not shift the groups still to be
                // checked.
                for (i in it.structure.size - 1 downTo 0) {
                    val singleGroupQuestions = it.structure.get(i).questions
                    if (singleGroupQuestions == null || singleGroupQuestions.isEmpty()) {
                        it.structure.removeAt(i)
                    }
                }

                // If every group was empty, the screen shows the empty state rather than an empty
                // question view.
                if (it.structure.isEmpty()) {
                    mPaperInfo = null
                    tv_datika.visibility = View.GONE
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    return@observe
                }

                mPaperArrList = ArrayList()
                mPaperInfo = it
                for (questionInfo in it.structure) {
                    mPaperArrList!!.addAll(questionInfo.questions)
                }

                // Numbers are 1-based and run across groups: groups of 2, 3 and 1 questions get
                // numbers 1 to 6 in order.
                var index = 1
                mPaperArrList?.forEach {
                    it.index = index
                    index++
                    if (it.storeTopicID != null && it.storeTopicID.isNotEmpty() && it.storeTopicID != "0") {
                        val refTopic = getQuestion(it.storeTopicID)
                        if (refTopic != null && it.topic == null) {
                            it.topic = refTopic.topic
                        }
                    }
                }

                // A resumed exam first restores answers kept locally under cardID plus question ID
                // as JSON of the submit request. The later server reply merges over them, so
                // server answers replace local ones for the same question, and questions missing
                // from that reply keep the local answer.
                val map = PaperSPUtil.getSharedPreferences().all
                if (!map.isEmpty() && doType == 0 && mParams.isContinue == 1) {
                    answerList = ArrayList()
                    mPaperArrList?.let {
                        for (questionItem in it) {
                            var localAnswer = PaperSPUtil.getString(mParams.cardID + questionItem.ID)
                            LogUtil.writeDebug("取到数据:$localAnswer")
                            if (localAnswer.isNotEmpty()) {
                                val answeredData = NetPkgUtil.getGson().fromJson(localAnswer, ReqSubmitKaoShiAnswerBean::class.java)
                                val bean = PaperAnswerBean()
                                bean.answer = answeredData.answer
                                bean.exerciseID = answeredData.exerciseID
                                bean.attachs = answeredData.attachs
                                LogUtil.writeDebug("增加本地答案回显")
                                answerList?.add(bean)
                            }
                        }
                    }

                    mergeQuestionAnswer()
                }

                // Only a resumed exam waits for getKaoShiAnswer before showing anything. A fresh
                // exam has no answers to merge, and review mode already received its answers with
                // the paper parse.
                if (doType == 0 && mParams.isContinue == 1) {
                    kaoShiViewModel.getKaoShiAnswer(mParams.cardID!!)
                } else {
                    mergeQuestionAnswer()
                    showExerciseView()
                }

            }
        })

        productsViewModel.errorLiveData.observe(this, {
            if ("getAliossSignature" == it.type) {
                uploading = false
            }
        })

        // A fresh upload signature resumes uploading at the first picture that has no URL yet.
        productsViewModel.aliossSignLiveData.observe(this, {
            uploadPic(countSuccess)
        })

        // Successful submission of the whole paper ends the attempt.
        kaoShiViewModel.finishPaperLiveData.observeForever {
            finishDoPaper()
        }

        kaoShiViewModel.kaoShiAnswersLiveData.observe(this, {
            answerList = it
            mergeQuestionAnswer()
            showExerciseView()
        })

        // Review mode: the parse supplies the paper URL, the graded answers and the analysis flag,
        // then loads the structure, which reaches the structure observer above.
        kaoShiViewModel.paperParseLiveData.observe(this, {
            mParams.paperUrl = it.newUrl
            answerList = it.answer
            isShowParse = it.isShowParse
            kaoShiViewModel.getPaperStructQuestion(mParams.paperUrl!!)
        })

        userViewModel.errorLiveData.observe(this, {

        })

        // Collect results carry the question ID. isCollection becomes 2 after removal and 1 after
        // collecting, and the star icon follows.
        userViewModel.delCollectLiveData.observe(this, {
            val ref = getQuestion(it)
            if (ref != null) {
                ref.isCollection = 2
            }
            updateCollectView()
            ToastUtil.showToastShort("取消成功")
        })

        userViewModel.collectLiveData.observe(this, {
            val ref = getQuestion(it)
            if (ref != null) {
                ref.isCollection = 1
            }
            updateCollectView()
            ToastUtil.showToastShort("收藏成功")
        })

        // A null status is ignored. Otherwise the server's collect state is copied onto the
        // matching question.
        userViewModel.collectStatusLiveData.observe(this, {
            if (it == null) {
                return@observe
            }

            val ref = getQuestion(it.id)
            if (ref != null) {
                ref.isCollection = it.collectStatus
            }

            updateCollectView()
        })

    }

    private fun updateCollectView() {
        // 1 means collected; any other value shows the plain icon.
        if (curPaperQuestion.isCollection == 1) {
            iv_collect_exercise.setImageResource(R.drawable.icon_collected_20)
        } else {
            iv_collect_exercise.setImageResource(R.drawable.icon_collect_nor_20)
        }
    }

    private fun handleSheetData() {

    }

    /**
     * Set when the countdown finishes, so that even a failed final submission still closes the
     * paper.
     */
    var doPaperTimerEnd = false
    /**
     * With a report enabled, the report opens after a one-second delay through the app-wide
     * handler; without one, the activity just finishes. In both cases any open answer sheet
     * activity is closed.
     */
    private fun finishDoPaper() {
        if (mParams.isShowReport == 1) {
            HlsApp.instance.mHandler?.postDelayed({
                KaoShiPaperReportActivity.start(mThis, mParams.cardID!!, mParams.examinationID!!)
            }, 1000)
        } else {
            finish()
        }

        ActivityTask.getInstance().finishAllActivity(KaoShiAnswerSheetActivity::class.java)
    }

    var isAutoSubmit = false

    var seekbarDrag = false
    var mPaperArrList: ArrayList<ExerciseItemBean>? = null
    var mPaperInfo: PaperQuestionInfo? = null

    /**
     * Marks loading done and enters the first question. In exam mode it also starts the countdown
     * and resumes at the index that onBackPressed saved under "answerCard" plus cardID;
     * out-of-range values fall back to 0.
     */
    private fun showExerciseView() {
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)

        if (doType != 4) {
            tv_datika.visibility = View.VISIBLE
        }

        if (doType == 0) {
            ll_exam_timer_container.visibility = View.VISIBLE
            beginExamTimer()
            tv_submit_exam.visibility = View.VISIBLE
            var doIndex = SharePreferencesUtil.getInteger("answerCard" + mParams.cardID)
            if (doIndex < 0 || doIndex >= mPaperArrList!!.size) {
                doIndex = 0;
            }

            // One less than the target, because nextEx pre-increments: a saved index of 4 gives
            // curIndex 3, and nextEx shows index 4, the fifth question.
            curIndex = doIndex - 1
        }

        nextEx()

        handleSheetData()

        tv_question_total.text = mPaperArrList?.size.toString()
    }

    var answerList: ArrayList<PaperAnswerBean>? = null
    /**
     * Attaches each answer to the question with the same exerciseID. Answers with no ID, or an ID
     * that matches no question, are skipped, and a later answer for the same ID replaces an
     * earlier one.
     */
    private fun mergeQuestionAnswer() {
        if (mPaperArrList != null && mPaperArrList!!.isNotEmpty() && !answerList.isNullOrEmpty()) {
            for (answer in answerList!!) {
                if (answer == null) {
                    continue
                }

                if (answer.exerciseID != null && answer.exerciseID.length > 0) {
                    val anserFillQuestion = getQuestion(answer.exerciseID)
                    if (anserFillQuestion != null) {
                        anserFillQuestion.answer = answer
                    }
                }
            }
        }
    }

    /**
     * Linear scan that returns the first question whose ID matches. It returns null before the
     * list exists.
     */
    private fun getQuestion(exerciseID: String): ExerciseItemBean? {
        if (mPaperArrList != null) {
            for (bean in mPaperArrList!!) {
                if (bean.ID == exerciseID) {
                    return bean
                }
            }
        }

        return null
    }

    private var examTimer: CountDownTimer? = null
    private fun beginExamTimer() {
        // seconds becomes milliseconds: 5400 gives 5,400,000 ms, 90 minutes. Each call restarts
        // the full duration.
        startExamTimer(mParams.seconds * 1000L)
    }

    /**
     * Counts entries other than the add tile, so two pictures plus the tile show "2/6 张". The
     * literal 6 mirrors MAX_NUMBER.
     */
    private fun changePicCount() {
        sbCount.setLength(0)
        var count = 0
        for (i in 0 until imageDatas.size) {
            if (imageDatas[i].localPath != "empty_add") {
                count++
            }
        }

        sbCount.append(count).append("/").append(6).append(" 张")
        tv_pic_count.text = sbCount.toString()
    }

    /**
     * Prefers the uploaded URL over the local path. If neither is present it shows a toast instead
     * of opening the viewer.
     */
    private fun showLargeImage(bean: ImageBean) {
        KeyBoardUtil.hideKeyBoard(mThis)
        val list = ArrayList<String>()
        val fileUrl = bean.fileUrl
        if (fileUrl != null && fileUrl.length != 0) {
            list.add(fileUrl!!)
        } else {
            val localPath = bean.localPath
            if (localPath != null && localPath.length > 0) {
                list.add(localPath!!)
            }
        }

        if (list.isNotEmpty()) {
            ImagePagerActivity.showActivity(mThis, list, 0, true)
        } else {
            ToastUtil.showToastShort("没有图片数据")
        }
    }

    /**
     * Passes the locally picked media back to the picker as the current selection and lowers the
     * limit by the pictures already uploaded: two uploaded attachments leave up to 4 picks.
     * Request code 5 is the one onActivityResult checks.
     */
    override fun selectPic() {
        val selectList = ArrayList<LocalMedia>()
        for (bean in imageDatas) {
            if (bean.localMedia != null) {
                selectList.add(bean.localMedia!!)
            }
        }

        val createdPicCount = if (attachs.isNullOrEmpty()) {
            0
        } else {
            attachs?.size!!
        }

        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setLanguage(LanguageConfig.CHINESE)
            .isPreviewImage(false)
            .setSelectedData(selectList)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .setMaxSelectNum(MAX_NUMBER - createdPicCount)
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(5)
    }

    /**
     * Exam mode loads the paper structure directly. Review mode first loads the parse, whose
     * observer then loads the structure.
     */
    override fun refreshData() {
        super.refreshData()
        if (doType == 0) {
            kaoShiViewModel.getPaperStructQuestion(mParams.paperUrl!!)
        } else {
            kaoShiViewModel.getPaperParse(mParams.cardID!!, mParams.examinationID!!)
        }
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
    }

    /**
     * Renders curPaperQuestion. The exam timing start is stamped on the first render only, and the
     * upload counter is reset because picture progress is per question.
     */
    private fun fillData() {
        if (doType == 0 && startRecordTime < 1) {
            startRecordTime = AppUtil.getServerTime()
        }

        countSuccess = 0

        sb.setLength(0)
        // Counter reads as position over total, for example "3/20" for index 2 of 20 questions.
        sb.append(curIndex + 1).append("/").append(mPaperArrList!!.size)
        tv_datika.text = sb.toString()

        var scrollToTop = false

        // Group name and description come from the structure group the question belongs to; empty
        // values hide their labels.
        if (curPaperQuestion.structureName != null && curPaperQuestion.structureName.length != 0) {
            tv_paper_group_name.visibility = View.VISIBLE
            tv_paper_group_name.text = curPaperQuestion.structureName
        } else {
            tv_paper_group_name.visibility = View.GONE
        }

        if (curPaperQuestion.structureDescription != null && curPaperQuestion.structureDescription.length != 0) {
            tv_paper_group_desc.visibility = View.VISIBLE
            tv_paper_group_desc.text = curPaperQuestion.structureDescription
        } else {
            tv_paper_group_desc.visibility = View.GONE
        }

        // Material (topic) HTML reloads only when it differs from the last one shown. An empty
        // topic hides the section and clears lastTopic, so the next non-empty material always
        // loads.
        if (StringUtil.isEmpty(curPaperQuestion.topic?.topic)) {
            tv_subject_tip.visibility = View.GONE
            web_view_subject.visibility = View.GONE
            scrollToTop = true
            lastTopic = null
            subject_float_container.visibility = View.GONE
        } else if (lastTopic != curPaperQuestion.topic?.topic) {
            tv_subject_tip.visibility = View.VISIBLE
            web_view_subject.visibility = View.VISIBLE
            scrollToTop = true

            // Resets the top margin of the touch container for new material. The height callback
            // then decides whether the floating copy is shown.
            val param: ViewGroup.MarginLayoutParams =
                mll_touch.layoutParams as ViewGroup.MarginLayoutParams
            param.topMargin = 0
            mll_touch.layoutParams = param

            AppUtil.setAndListenWebView(web_view_subject, { height -> listenTopicHeight(height) })

            web_view_subject.setOnLongClickListener { true }
            web_view_subject.isLongClickable = false
            web_view_subject.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(curPaperQuestion.topic?.topic),
                "text/html",
                "utf-8",
                null
            )
            lastTopic = curPaperQuestion.topic?.topic
            mll_touch.visibility = View.VISIBLE

            // The floating container gets its own copy of the same material HTML.
            AppUtil.setPaperWebView(web_view_float, 0, -1)
            web_view_float.setOnLongClickListener { true }
            web_view_float.isLongClickable = false
            web_view_float.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(curPaperQuestion.topic?.topic),
                "text/html",
                "utf-8",
                null
            )
        }

        // A new audio URL stops the previous player and resets the bar to "--/--". The same URL
        // across questions that share material keeps playing.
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

        if (lastQuestionType != curPaperQuestion.questionType) {
            tv_question_types.text =
                AppUtil.getExerciseTypeText(curPaperQuestion.questionType)
            lastQuestionType = curPaperQuestion.questionType
        }

        // Review seals for objective questions: isCorrect 1 is correct, 2 is wrong, and anything
        // else, including no answer, shows as not done. The question's top margin is 0 beside the
        // seal and 5dp otherwise.
        if (doType == 1 && curPaperQuestion.isObjective) {
            iv_do_status.visibility = View.VISIBLE
            when (curPaperQuestion?.answer?.isCorrect) {
                1 -> {
                    iv_do_status.setImageResource(R.drawable.icon_paper_seal_corret)
                }
                2 -> {
                    iv_do_status.setImageResource(R.drawable.icon_paper_seal_error)
                }
                else -> {
                    iv_do_status.setImageResource(R.drawable.icon_paper_seal_notdo)
                }
            }
            val marginParams =
                web_view_question.layoutParams as? ViewGroup.MarginLayoutParams
            if (marginParams != null) {
                marginParams.topMargin = 0
            }
        } else {
            iv_do_status.visibility = View.GONE
            val marginParams =
                web_view_question.layoutParams as? ViewGroup.MarginLayoutParams
            if (marginParams != null) {
                marginParams.topMargin = resources.getDimensionPixelSize(R.dimen.d_5dp)
            }
        }

        sb.setLength(0)
        // Only the position and a slash are shown here; tv_question_total, set in
        // showExerciseView, supplies the total.
        sb.append(curIndex + 1).append("/")
        tv_question_position.text = sb.toString()

        if (!curPaperQuestion.score.isNullOrEmpty()) {
            tv_question_point.visibility = View.VISIBLE
            sb.setLength(0)
            // Score is formatted to one decimal, followed by the points unit.
            sb.append(StringUtil.formatDot(curPaperQuestion.score, 1)).append("分")
            tv_question_point.text = sb.toString()
        } else {
            tv_question_point.visibility = View.GONE
        }

        // Scroll to top happens only when the stem changes and the material is empty or new. An
        // unchanged stem cancels the scroll even if the material changed.
        if (lastStem != curPaperQuestion.stem) {
            AppUtil.setPaperWebView(web_view_question)
            web_view_question.setOnLongClickListener { true }
            web_view_question.isLongClickable = false
            web_view_question.visibility = View.VISIBLE
            web_view_question.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(curPaperQuestion.stem),
                "text/html",
                "utf-8",
                null
            )

            lastStem = curPaperQuestion.stem
        } else {
            scrollToTop = false
        }


        // Runs before answerChange is reset, because et_answer.setText inside it fires
        // afterTextChanged and sets answerChange; resetting afterwards leaves a freshly shown
        // question unchanged.
        updateAnswer()

        answerChange = false
        isAutoSubmit = false

        if (scrollToTop) {
            scroll_view.fullScroll(View.FOCUS_UP)
        }

        updateNextText()
        updateCollectView()

        // Review mode asks the server for the collect state unless the question is already known
        // to be collected.
        if (doType == 1 && curPaperQuestion.isCollection != 1) {
            userViewModel.getCollectStatus(curPaperQuestion.ID)
        }
    }

    /**
     * Chooses between the "next" and "submit" labels in exam mode. Single-choice objective
     * questions always say next because a tap auto-advances. Multiple choice (type 2) says submit
     * only after a change that leaves at least one option checked. Other types say submit after
     * any change.
     */
    private fun updateNextText() {
        if (doType == 0) {
            if (curPaperQuestion.isSingleChoiceObjective) {
                tv_next.text = "下一题"
            } else if (curPaperQuestion.questionType == 2) {
                if (answerChange) {
                    var optionSelectCount = 0
                    for (bean in curPaperQuestion.options) {
                        if (bean.check) {
                            optionSelectCount++
                        }
                    }

                    if (optionSelectCount > 0) {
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
     * 材料内容高度超过屏幕宽度的4/5时显示悬浮材料
     */
    internal fun listenTopicHeight(height: Int) {
        // Integer division happens first: a width of 1080 gives 216 * 4 = 864, and 1082 also gives
        // 864.
        if (height > HlsApp.instance.screenWidth / 5 * 4) {
            subject_float_container.visibility = View.VISIBLE
        } else {
            subject_float_container.visibility = View.GONE
        }
    }

    /**
     * Rebuilds the answer area for curPaperQuestion: options and reference letters for objective
     * types, text, pictures and reference HTML for the others, followed by the analysis and the
     * teacher comment.
     */
    private fun updateAnswer() {
        attachs = null

        rv_grid_answer.visibility = View.GONE
        rv_grid_answer_marked.visibility = View.GONE
        tv_teacher_marked_title.visibility = View.GONE

        handleAnswerContainer()

        // An option is checked when the saved answer list holds its index as a string: ["0","2"]
        // checks the first and third options.
        if (curPaperQuestion.isObjective) {
            val options = curPaperQuestion.options
            var emptyData = false
            if (options != null && options.isNotEmpty()) {
                for (n in options.indices) {
                    if (options[n] == null) {
                        emptyData = true
                        continue
                    }

                    var check = false
                    if (curPaperQuestion.answer != null
                        && curPaperQuestion.answer.answer != null
                        && curPaperQuestion.answer.answer.contains(n.toString())
                    ) {
                        check = true
                    }

                    options[n].check = check
                }
            } else {
                emptyData = true
            }

            // A fresh adapter is created per question. A null option or an empty list leaves the
            // adapter without data.
            optionAdapter = PaperAnswerOptionAdapter()
            if (!emptyData) {
                optionAdapter.data = options
            }

            // Taps are handled only in exam mode, using the options list captured for this
            // question.
            if (doType == 0) {
                optionAdapter.setOnItemClickListener { adapter, view, position ->
                    val item = options.get(position)
                    clickOption(item)
                }
            }
            rv_answer_option.adapter = optionAdapter
            rv_answer_option.visibility = View.VISIBLE

            ll_et_pic_conainer.visibility = View.GONE
            tv_show_analyze.visibility = View.GONE
            ll_objective_standard.visibility = View.VISIBLE
            web_view_standard_answer.visibility = View.GONE
            tv_web_answer_title.visibility = View.GONE
            var refAnswer = ""

            // Reference entries are option indexes as strings, mapped to a letter by position in
            // the alphabet string: for types 1 and 3 the first entry "2" gives "C"; for type 2,
            // ["0","3"] gives "A,D". A non-numeric or out-of-range entry, or an empty type 2 list,
            // throws, and the catch leaves refAnswer empty.
            try {
                when (curPaperQuestion.questionType) {
                    1, 3 -> {
                        if (curPaperQuestion.reference != null && curPaperQuestion.reference.isNotEmpty()) {
                            refAnswer = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[
                                curPaperQuestion.reference[0].toInt()].toString() + ""
                        }
                    }
                    2 -> {
                        sb.setLength(0)
                        for (n in curPaperQuestion.reference) {
                            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[n.toInt()])
                                .append(",")
                        }

                        sb.deleteCharAt(sb.length - 1)
                        refAnswer = sb.toString()
                    }
                }
            } catch (e: Exception) {
                LogUtil.writeDebug("异常了:$e")
            }

            tv_standard_answer.text = "正确答案: $refAnswer"
            ll_web_container.removeAllViews()
            ll_web_container.visibility = View.GONE
            tv_my_answer_title.visibility = View.GONE
            tv_my_answer.visibility = View.GONE
            tv_teacher_marked_title.visibility = View.GONE
        } else {
            ll_objective_standard.visibility = View.GONE
            ll_et_pic_conainer.visibility = View.VISIBLE
            var refAnswer = "无"
            var reference: String? = "无"
            if (curPaperQuestion.reference != null && curPaperQuestion.reference.isNotEmpty()) {
                reference = curPaperQuestion.reference[0]
            }

            if (!StringUtil.isEmpty(reference)) {
                refAnswer = reference!!
            }

            var text: String? = null
            if (curPaperQuestion.answer != null
                && curPaperQuestion.answer.answer != null
                && curPaperQuestion.answer.answer.isNotEmpty()) {
                text = curPaperQuestion.answer.answer[0]
            }

            et_answer.setText(text)

            ll_web_container.removeAllViews()
            ll_web_container.visibility = View.GONE

            web_view_standard_answer.visibility = View.VISIBLE
            AppUtil.setPaperWebView(web_view_standard_answer)
            web_view_standard_answer.setOnLongClickListener { true }
            web_view_standard_answer.isLongClickable = false
            web_view_standard_answer.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(refAnswer),
                "text/html",
                "utf-8",
                null
            )

            // Pictures come from the saved attachment URLs, skipping empty ones. In exam mode the
            // add tile follows while there are fewer than MAX_NUMBER.
            imageDatas.clear()
            if (curPaperQuestion.answer != null && curPaperQuestion.answer.attachs != null) {
                attachs = curPaperQuestion.answer.attachs
            }

            if (attachs != null) {
                for (url in attachs!!) {
                    if (url == null || url.isEmpty()) {
                        continue
                    }

                    val bean = ImageBean()
                    bean.fileUrl = url
                    imageDatas.add(bean)
                }
            }

            if (doType == 0 && imageDatas.size < MAX_NUMBER) {
                val bean = ImageBean()
                bean.localPath = "empty_add"
                imageDatas.add(bean)
            }

            imageAdapter.notifyDataSetChanged()

            // Teacher-marked pictures are shown only in review mode and only when the saved answer
            // has some.
            if (doType > 0) {
                val teacherMarked = curPaperQuestion.answer?.attachsComment
                if (teacherMarked != null && teacherMarked.isNotEmpty()) {
                    rv_grid_answer_marked.visibility = View.VISIBLE
                    markedList.clear()
                    for (url in teacherMarked) {
                        if (url == null || url.isEmpty()) {
                            continue
                        }

                        val bean = ImageBean()
                        bean.fileUrl = url
                        markedList.add(bean)
                    }
                    teacherMarkedAdapter.notifyDataSetChanged()
                    tv_teacher_marked_title.visibility = View.VISIBLE
                }
            }

            changePicCount()

            rv_answer_option.visibility = View.GONE

            tv_web_answer_title.visibility = View.VISIBLE
            // In review the input area is hidden. "未作答" (not answered) appears when there is
            // neither text nor pictures; text is shown when present; with only pictures the grid
            // alone shows the answer.
            if (doType == 0) {
                tv_show_analyze.visibility = View.GONE
            } else {
                tv_show_analyze.visibility = View.GONE
                ll_et_pic_conainer.visibility = View.GONE
                if (attachs.isNullOrEmpty()) {
                    rv_grid_answer.visibility = View.GONE
                } else {
                    rv_grid_answer.visibility = View.VISIBLE
                }
                tv_my_answer_title.visibility = View.VISIBLE
                if (text.isNullOrEmpty() && attachs.isNullOrEmpty()) {
                    tv_my_answer.visibility = View.VISIBLE
                    tv_my_answer.text = "未作答"
                } else if (!text.isNullOrEmpty()) {
                    tv_my_answer.text = text
                    tv_my_answer.visibility = View.VISIBLE
                } else {
                    tv_my_answer.visibility = View.GONE
                }
            }
        }

        // The analysis shows as HTML, or as a "none yet" label when empty, and only while
        // isShowParse is 1.
        if (isShowParse == 1) {
            tv_parse_label.visibility = View.VISIBLE
            if (curPaperQuestion.parse == null || curPaperQuestion.parse.isEmpty()) {
                web_view_analyze.visibility = View.GONE
                tv_analyze.visibility = View.VISIBLE
                tv_analyze.text = "暂无解析"
            } else {
                AppUtil.setPaperWebView(web_view_analyze)
                web_view_analyze.setOnLongClickListener { true }
                web_view_analyze.isLongClickable = false
                tv_analyze.visibility = View.GONE
                web_view_analyze.visibility = View.VISIBLE
                web_view_analyze.loadDataWithBaseURL(
                    null, AppUtil.getPaperHtmlData(curPaperQuestion.parse),
                    "text/html",
                    "utf-8",
                    null
                )
            }
        } else {
            tv_parse_label.visibility = View.GONE
            tv_analyze.visibility = View.GONE
            web_view_analyze.visibility = View.GONE
        }

        // The teacher comment shows only when the saved answer has a non-empty comment.
        if (curPaperQuestion.answer != null
            && curPaperQuestion.answer.comment != null
            && curPaperQuestion.answer.comment.isNotEmpty()) {
            AppUtil.setPaperWebView(web_teacher_comment)
            web_teacher_comment.setOnLongClickListener { true }
            web_teacher_comment.isLongClickable = false
            web_teacher_comment.visibility = View.VISIBLE
            tv_teacher_comment_title.visibility = View.VISIBLE
            LogUtil.writeDebug("评语：" + curPaperQuestion.answer?.comment)
            web_teacher_comment.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(curPaperQuestion.answer?.comment),
                "text/html",
                "utf-8",
                null
            )
        } else {
            web_teacher_comment.visibility = View.GONE
            tv_teacher_comment_title.visibility = View.GONE
        }

    }

    /**
     * Type 2 toggles the tapped option. Other types check only the tapped option and post an
     * auto-advance 100 ms later; the tv_pre and tv_next handlers remove that pending message, so a
     * manual move does not also auto-advance.
     */
    private fun clickOption(item: AnswerOptionBean) {
        if (curPaperQuestion.questionType == 2) {
            val newState = !item.check
            item.check = newState
        } else {
            val options = curPaperQuestion.options
            for (`object` in options) {
                val check = item == `object`
                `object`.check = check
            }
            mHandler?.sendEmptyMessageDelayed(MSG_WHAT_AUTO_NEXT, 100)
        }

        answerChange = true
        optionAdapter.notifyDataSetChanged()
        updateNextText()
    }

    companion object {
        /**
         * what-code the exam handler reacts to; it triggers submitEx(false).
         */
        const val MSG_WHAT_AUTO_NEXT = 1
        /**
         * Held in the companion, so the throttle is shared by all callers in the process.
         */
        private var lastTime: Long = 0

        /**
         * Ignores calls within 800 ms of the previous one; abs also rejects times that moved
         * backwards by less than that. With no network it only shows a toast; otherwise it passes
         * params as the "arg" extra.
         */
        fun start(context: Context, params: KaoShiMainBean) {
            val nowTime = System.currentTimeMillis()
            if (Math.abs(nowTime - lastTime) < 800) {
                LogUtil.writeDebug("太快误操作了")
                return
            }
            lastTime = nowTime
            if (NetworkUtil.isNetworkAvailable()) {
                val intent = Intent(context, KaoShiExerciseMainActivity::class.java)
                intent.putExtra("arg", params)
                context.startActivity(intent)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.getId()) {
            R.id.tv_back -> onBackPressed()

            // For a subjective question the current text and pictures are auto-submitted first,
            // without changing question, and then the answer sheet opens.
            R.id.tv_datika, R.id.tv_submit_exam -> {
                if (curPaperQuestion.isObjective) {
                    gotoAnswerSheet()
                } else {
                    LogUtil.writeDebug("---主观题")
                    autoSubmitSubjective()
                    gotoAnswerSheet()
                }
            }

            R.id.tv_pre -> {
                mHandler?.removeMessages(MSG_WHAT_AUTO_NEXT)
                isAutoSubmit = false
                submitEx(true)
            }

            R.id.tv_next -> {
                isAutoSubmit = false
                mHandler?.removeMessages(MSG_WHAT_AUTO_NEXT)
                submitEx(false)
            }

            R.id.ll_content_container -> KeyBoardUtil.hideKeyBoard(mThis)

            R.id.tv_show_analyze -> {
                if (ll_answer_container.visibility == View.VISIBLE) {
                    ll_answer_container.visibility = View.GONE
                } else {
                    ll_answer_container.visibility = View.VISIBLE
                }
            }
            R.id.iv_audio -> {
                // audioStatus 0, 2 and 3 start a fresh playback, 1 pauses into 4, and 4 resumes
                // into 1.
                if (audioStatus == 0 || audioStatus == 2 || audioStatus == 3) {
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
            // Removes a collected question, otherwise collects it. The results arrive through the
            // collect observers, which update the icon.
            R.id.iv_collect_exercise -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    if (curPaperQuestion.isCollection == 1) {
                        userViewModel.delCollect(curPaperQuestion.ID, 5)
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
        }
    }

    private fun handleAnswerContainer() {
        // The answer and analysis container is visible in review mode and hidden while taking the
        // exam.
        if (doType > 0) {
            ll_answer_container.visibility = View.VISIBLE
        } else {
            ll_answer_container.visibility = View.GONE
        }
    }

    /**
     * Moves to the previous or next question unless an auto-submit is in progress. Past the last
     * question it opens the answer sheet instead of advancing, resetting the button label in exam
     * mode first.
     */
    private fun changeEx(isPrev: Boolean) {
        if (isAutoSubmit) {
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
                gotoAnswerSheet()
            } else {
                nextEx()
            }
        }
    }

    /**
     * Sends the current answer if needed, then navigates. Review mode, an unchanged answer or a
     * missing question ID only navigate. Being offline blocks a manual submit, while an
     * auto-submit goes on. A running upload blocks both.
     */
    private fun submitEx(isPrev: Boolean) {
        if (mPaperArrList == null) {
            ToastUtil.showToastShort("数据异常")
            finish()
            return
        }

        if (doType > 0 || !answerChange || curPaperQuestion.ID.isNullOrEmpty()) {
            if (curPaperQuestion.ID.isNullOrEmpty()) {
                ToastUtil.showToastShort("试题ID为空")
            }

            changeEx(isPrev)
            return
        }

        if (!NetworkUtil.isNetworkAvailable() && !isAutoSubmit) {
            ToastUtil.showNetUnAvailableToast()
            return
        }

        if (uploading) {
            ToastUtil.showToastShort("正在上传图片")
            return
        }

        val answer = PaperAnswerBean()
        var haveAnswer = false
        if (curPaperQuestion.isObjective) {
            answer.answer = ArrayList()
            // Objective answers are the indexes of checked options as strings: options B and D
            // checked give ["1","3"].
            for (i in 0 until curPaperQuestion.options.size) {
                if (curPaperQuestion.options[i].check) {
                    answer.answer.add(i.toString())
                }
            }

            haveAnswer = answer.answer.isNotEmpty()
        } else {
            val fillContent = et_answer.text.toString().trim().toString()
            if (fillContent.isNotEmpty()) {
                answer.answer = ArrayList()
                answer.answer.add(fillContent)
                haveAnswer = true
            }

            // In exam mode the add tile is present whenever there are fewer than six pictures, so
            // a size above 1 means at least one real picture.
            if (imageDatas.size > 1) {
                haveAnswer = true
            }
        }

        if (!haveAnswer && !answerChange) {
            changeEx(isPrev)
            return
        }

        val reqAnswerBean = ReqSubmitKaoShiAnswerBean()
        // Only the subjective input area is visible here. If some pictures have no URL yet, the
        // upload starts and this call returns, so the user has to press again once it finishes.
        // With no pictures an empty list is sent.
        if (ll_et_pic_conainer.visibility == View.VISIBLE) {
            if (imageDatas.size > 1) {
                if (countSuccess < imgCount) {
                    if (!uploading) {
                        tryUploadPic()
                    }
                    ToastUtil.showToastShort("附件还在上传中，请稍等!")
                    return
                } else {
                    answer.attachs = ArrayList()
                    for (imageBean in imageDatas) {
                        val url = imageBean.fileUrl
                        if (url != null && url.length > 0) {
                            answer.attachs.add(url)
                        }
                    }
                    reqAnswerBean.attachs = answer.attachs
                }
            } else {
                reqAnswerBean.attachs = ArrayList()
            }
        }

        reqAnswerBean.cardID = mParams.cardID
        reqAnswerBean.exerciseID = curPaperQuestion.ID
        reqAnswerBean.answer = answer.answer

        // An auto-submit goes through GlobalScopeNetManager and stays on the question with the
        // label reset. A manual submit goes through the view model and moves on at once, without
        // waiting for the response.
        if (isAutoSubmit) {
            GlobalScopeNetManager.submitKaoShiAnswer(curPaperQuestion, answer, reqAnswerBean)
            answerChange = false
            updateNextText()
        } else {
            kaoShiViewModel.submitKaoShiAnswer(curPaperQuestion, answer, reqAnswerBean)
            changeEx(isPrev)
        }
    }


    /**
     * Callers keep the index in range: changeEx checks the bounds before calling, and
     * showExerciseView clamps the saved index first.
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
     * Opens the sheet with the current index and the full list; nothing happens until the list
     * exists.
     */
    private fun gotoAnswerSheet() {
        if (mPaperArrList != null && mPaperArrList!!.isNotEmpty()) {
            KaoShiAnswerSheetActivity.start(mThis, mParams, curIndex, mPaperArrList, mPaperInfo)
        }
    }

    /**
     * Handles picture number index, then recurses on countSuccess until it reaches imgCount. A
     * cached URL or an existing fileUrl is counted without sending anything. A picture with
     * neither a URL nor a compressPath (for example, compression not finished) ends the chain. Two
     * uploaded attachments plus one new picture give countSuccess 2 and imgCount 3, so only index
     * 2 is sent.
     */
    internal fun uploadPic(index: Int) {
        if (index < imageDatas.size) {
            val item = imageDatas[index]
            val resultUrl = pathUrlMap[item.compressPath]

            if (resultUrl == null || resultUrl.length <= 0) {
                if (item.compressPath == null || item.compressPath.isEmpty()) {
                    if (item.fileUrl == null || item.fileUrl.isEmpty()) {
                        uploading = false
                        return
                    }
                } else {
                    if (item.localPath == "empty_add") {
                        uploading = false
                        return
                    } else {
                        item.uploadIng = 1
                        // Callers reach this only after tryUploadPic has found or fetched a
                        // signature.
                        val signature = productsViewModel.aliossSignLiveData.value!!
                        val compressPath = item.compressPath!!
                        FileUploadManager.uploadFile(signature, compressPath,
                            object : FileUploaderListener {
                                override fun onSuccess(url: String) {
                                    pathUrlMap.put(compressPath, url)
                                    item.fileUrl = url
                                    item.uploadIng = 0
                                    countSuccess++
                                    if (countSuccess < imgCount) {
                                        uploadPic(countSuccess)
                                    } else {
                                        uploading = false
                                    }
                                }

                                // countSuccess is left unchanged on failure, so the next
                                // tryUploadPic retries the same picture.
                                override fun onFailure(msg: String?) {
                                    item.uploadIng = 0
                                    uploading = false
                                }
                            }
                        )
                        return
                    }
                }
            }

            LogUtil.writeDebug("不用上传了")

            if (resultUrl != null && resultUrl.length > 0) {
                item.fileUrl = resultUrl
            }
            countSuccess++
            item.uploadIng = 0
            if (countSuccess < imgCount) {
                uploadPic(countSuccess)
            } else {
                uploading = false
            }
        } else {
            uploading = false
        }
    }

    /**
     * Runs on a worker thread over a snapshot list holding the same ImageBean objects, so the
     * compressPath values it sets appear in imageDatas. It skips the add tile and already uploaded
     * pictures, and reuses a thumbnail file that already exists.
     */
    private fun compressAllPic(beans: List<ImageBean>) {
        for (item in beans) {
            if (item.localPath == "empty_add") {
                continue
            }

            if (item.fileUrl != null && item.fileUrl.isNotEmpty()) {
                continue
            }

            val localPath = item.localPath

            val newCompressFile: File = File(AppFileUtil.getThumbnailPath(File(localPath)))
            if (!newCompressFile.exists()) {
                // Passes the screen width and height and 2 * 1024 * 1024 = 2,097,152 as its size
                // arguments.
                BitmapUtils.compressPicToFile(
                    File(localPath), newCompressFile,
                    HlsApp.instance.screenWidth,
                    HlsApp.instance.screenHeight,
                    2 * 1024 * 1024
                )
            }
            item.compressPath = newCompressFile.absolutePath
        }
        // Uploading touches views and LiveData, so it is posted back to the UI thread.
        runOnUiThread { tryUploadPic() }
    }

    /**
     * Fetches a signature when none is cached or it has expired; the signature observer then
     * resumes uploading. expire is compared in seconds, and 0 is treated as never expiring.
     */
    private fun tryUploadPic() {
        uploading = true
        val ossSignature = productsViewModel.aliossSignLiveData.value
        if (ossSignature == null) {
            productsViewModel.getAliossSignature("exam")
        } else {
            val nowTime = AppUtil.getServerTime() / 1000
            val expireTime = ossSignature.expire
            if (expireTime != 0L && nowTime >= expireTime) {
                // 签名已过期，重新获取签名
                productsViewModel.getAliossSignature("exam")
            } else {
                uploadPic(countSuccess)
            }
        }
    }

    /**
     * startRecordTime holds the server time when exam viewing resumed; 0 means no session is being
     * timed.
     */
    var audioStatus = 0//0未开始1播放中2正常播放完毕3播放异常4暂停
    var startRecordTime = 0L
    var mediaPlayer: MediaPlayer? = null
    var audioDuration = 0
    private var audioTimer: CountDownTimer? = null
    var timeDF: DecimalFormat? = null
    private var lastAudioUrl: String? = null
    private var lastTopic: String? = null

    /**
     * Only playback in progress shows the pause icon; every other state shows play.
     */
    private fun updateAudioView() {
        when (audioStatus) {
            2, 3, 0 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_play)
            }
            1 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_pause)
            }
            4 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_play)
            }
        }
    }

    /**
     * Creates the player lazily. When prepared, it sets the seek bar maximum to the duration in
     * milliseconds, starts, and polls the position every second for up to 86,400,000 ms (24
     * hours). Completion and error both go through stopAudio, which releases the player, so the
     * next play builds a new one.
     */
    private fun playAudio() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setOnPreparedListener {
                audioDuration = mediaPlayer!!.duration
                seek_bar_audio.max = audioDuration
                mediaPlayer?.start()
                handleAudioTime(0)
                startAudioTimer(86400000L)
            }

            mediaPlayer!!.setOnCompletionListener {
                audioStatus = 2
                cancelAudioTimer()
                updateAudioView()
                stopAudio()
                handleAudioTime(0)
            }

            mediaPlayer!!.setOnErrorListener { mp, what, extra ->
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
        // Preparation is asynchronous; a bad source throws here, and the player is then released
        // and a toast shown.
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
     * No-op in state 0, where no player is active. Errors from stop are ignored so that release
     * and the reset always run.
     */
    private fun stopAudio() {
        if (audioStatus == 0) {
            return
        }
        try {
            mediaPlayer?.stop()
        } catch (e: Exception) {
        }
        mediaPlayer?.release()
        mediaPlayer = null
        audioStatus = 0
        cancelAudioTimer()
    }

    /**
     * Cancels any earlier poller, so only one timer updates the time label.
     */
    private fun startAudioTimer(duration: Long) {
        audioTimer?.cancel()
        audioTimer = object : CountDownTimer(duration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                handleAudioTime(mediaPlayer?.currentPosition ?: 0)
            }

            override fun onFinish() {
            }
        }
        audioTimer?.start()
    }

    /**
     * Converts positions in milliseconds to mm:ss: 75,500 ms played of 200,000 ms shows
     * "01:15/03:20".
     */
    internal fun handleAudioTime(curPos: Int) {
        if (timeDF == null) {
            timeDF = DecimalFormat("00")
        }

        if (!seekbarDrag) {
            seek_bar_audio.progress = curPos
        }
        val curMinute = curPos / 1000 / 60
        val curSeconds = curPos / 1000 % 60
        val totalMinute = audioDuration / 1000 / 60
        val totalSeconds = audioDuration / 1000 % 60

        sb.setLength(0)
        timeDF?.let {
            sb.append(it.format(curMinute))
                .append(":")
                .append(it.format(curSeconds))
                .append("/")

                .append(it.format(totalMinute))
                .append(":")
                .append(it.format(totalSeconds))
        }
        tv_audio_time.text = sb.toString()
    }

    private fun cancelAudioTimer() {
        audioTimer?.cancel()
        audioTimer = null
    }

    /**
     * Ticks once per second. At the end it flags the timeout and submits the whole paper.
     */
    private fun startExamTimer(duration: Long) {
        examTimer?.cancel()
        examTimer = object : CountDownTimer(duration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                handleExamTime(millisUntilFinished)
            }

            override fun onFinish() {
                doPaperTimerEnd = true
                submitExam()
            }
        }
        examTimer?.start()
    }

    private fun cancelExamTimer() {
        examTimer?.cancel()
        examTimer = null
    }

    /**
     * Splits the remaining milliseconds: 5,025,000 ms gives 1 hour, 23 minutes and 45 seconds.
     * Times of 24 hours or more wrap the hour field.
     */
    internal fun handleExamTime(minusTime: Long) {
        if (timeDF == null) {
            timeDF = DecimalFormat("00")
        }
        val curHour = minusTime % (24 * 3600 * 1000) / (60 * 60 * 1000)
        val curMinute = minusTime % (60 * 60 * 1000) / (60 * 1000)
        val curSeconds = minusTime % (60 * 1000) / 1000

        tv_exam_timer.text = "距考试结束"

        timeDF?.let {
            tv_timer_hour.text = it.format(curHour)
            tv_timer_minutes.text = it.format(curMinute)
            tv_timer_seconds.text = it.format(curSeconds)
        }

        ll_exam_timer.visibility = View.VISIBLE
        ll_exam_timer_container.visibility = View.VISIBLE
    }


    /**
     * Offline, only a toast is shown, so a submission triggered by the timeout does not happen
     * then.
     */
    internal fun submitExam() {
        if (NetworkUtil.isNetworkAvailable()) {
            kaoShiViewModel.submitKaoShiPaper(mParams.cardID!!)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    /**
     * 添加水印
     */
    private fun addWaterMark() {
        if (disablePaperWaterMark == true) {
            return
        }

        // Masks a logged-in user's number to the first three characters, stars, and everything
        // from index 7: "12345678901" becomes "123****8901". Only values longer than 8 characters
        // are masked.
        var name: String? = null
        if (loginState) {
            name = NetDataManager.userInfoBean!!.mobile
            if (name != null && name.length > 8) {
                name = name.substring(0, 3) + "****" + name.substring(7)
            }
        }

        if (StringUtil.isEmpty(name)) {
            name = HlsApp.instance.getAppName()
        }

        // The watermark always carries the app name and, when logged in, the masked number too.
        val content: MutableList<String> = ArrayList()
        content.add(" " + HlsApp.instance.getAppName() + " ")
        if (loginState) {
            content.add(name!!)
        }
        fl_water_mark.setBackground(WaterMarkBg(mThis, content, -30, 13))
    }

    /**
     * Rebuilds the picture list after picking: uploaded attachments come first and set
     * countSuccess to their count, then picked files that exist and have a whitelisted extension.
     * A path that does not start with "/" is resolved through its content URI, and a missing file
     * opens the app settings.
     */
    @Deprecated("syntax")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && requestCode == 5) {
            // 图片选择结果回调
            val selectList: ArrayList<LocalMedia?>? = PictureSelector.obtainSelectorList(data)
            if (selectList != null && selectList.isNotEmpty()) {
                imageDatas.clear()

                if (attachs.isNullOrEmpty()) {
                    countSuccess = 0
                } else {
                    for (url in attachs!!) {
                        var bean = ImageBean()
                        bean.fileUrl = url
                        imageDatas.add(bean)
                    }

                    countSuccess = attachs!!.size
                }

                for (item in selectList) {
                    val newBean = ImageBean()
                    var filePath =
                        if (item != null && !item!!.getRealPath()
                                .isNullOrEmpty()
                        ) item!!.realPath else item!!.path
                    //非绝对路径时通过uri获取文件路径
                    if (!filePath.startsWith("/")) {
                        val fileUriUtils = FileUriUtils(mThis)
                        val uri = Uri.parse(filePath)
                        filePath = fileUriUtils.getFilePathByUri(uri)
                    }
                    val file: File = File(filePath)
                    if (file.exists()) {
                        if (AppUtil.isWhiteListImgFormat(file.extension)) {
                            newBean.localPath = filePath
                            newBean.localMedia = item
                            imageDatas.add(newBean)
                        } else {
                            AppUtil.showImgsNotWhiteList(file.name)
                        }

                    } else {
                        ToastUtil.showToastShort("照片读取失败，请重新开启一下存储权限")
                        SystemUtil.goIntentSetting(this)
                    }
                }

                // imgCount is taken before the add tile is appended, so it counts only real
                // pictures.
                imgCount = imageDatas.size

                if (imageDatas.size < MAX_NUMBER) {
                    var bean = ImageBean()
                    bean.localPath = "empty_add"
                    imageDatas.add(bean)
                }

                imageAdapter.notifyDataSetChanged()

                changePicCount()

                // The worker gets a copy of the list so it can iterate while the UI edits
                // imageDatas.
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

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Programmatic setText also lands here, which is why fillData clears answerChange after
     * updateAnswer.
     */
    override fun afterTextChanged(s: Editable?) {
        answerChange = true
        updateNextText()
    }

    private fun recordFlow() {

    }

    /**
     * When the whole app goes to the background, a pending subjective answer is sent.
     */
    override fun onStop() {
        super.onStop()
        LogUtil.writeDebug("去后台了吗?" + HlsApp.instance.isBackgroundApp)
        if (HlsApp.instance.isBackgroundApp) {
            autoSubmitSubjective()
        }
    }

    /**
     * Sends the subjective answer without navigating. The isInitialized check covers calls made
     * before any question was shown. isAutoSubmit stays true until fillData or a manual navigation
     * clears it, so changeEx will not move in the meantime.
     */
    fun autoSubmitSubjective() {
        //离开的时候主观题自动提交
        if (this::curPaperQuestion.isInitialized && !curPaperQuestion.isObjective) {
            isAutoSubmit = true
            LogUtil.writeDebug("离开的时候主观题自动提交")
            submitEx(false)
        }

    }

    override fun onBackPressed() {
        // During an exam, leaving needs confirmation. When the dialog reports -1, the position is
        // saved for resuming, a subjective answer is sent, a status event is posted, and the
        // activity finishes.
        if (doType == 0 && mPaperArrList != null && mPaperArrList!!.isNotEmpty()) {
            IDialog.getInstance().showChooseDialog(
                mThis, null, "您尚未完成练习，确认退出吗？", true
            ) { index ->
                if (index == -1) {
                    EventBus.getDefault()
                        .post(EventEntity("kaoshi_paper_status", null))

                    SharePreferencesUtil.saveInteger(
                        "answerCard" + mParams.cardID,
                        curIndex
                    )
                    autoSubmitSubjective()
                    finish()
                }
            }
            return
        }

        finish()
    }

    /**
     * Timing restarts only in exam mode and only once questions are loaded; onPause then clears it
     * through recordTime.
     */
    override fun onResume() {
        super.onResume()
        if (doType == 0) {
            val paperArrList = mPaperArrList
            if (paperArrList != null && paperArrList.isNotEmpty()) {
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
     * Only resets the start stamp to 0 once a session was being timed.
     */
    fun recordTime() {
        if (startRecordTime > 0) {
            startRecordTime = 0
        }
    }

    /**
     * Releases the player, stops both timers and drops a pending auto-advance, so no callback
     * touches the destroyed views.
     */
    override fun onDestroy() {
        recordFlow()

        super.onDestroy()
        stopAudio()
        cancelAudioTimer()
        cancelExamTimer()
        mHandler?.removeMessages(MSG_WHAT_AUTO_NEXT)
    }

    /**
     * A sheet position jumps by setting curIndex one lower and calling nextEx; tapping the current
     * position does nothing. The sheet's finish event closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventEntity: EventEntity) {
        val key: String = eventEntity.key
        val value = eventEntity.value
        if ("answer_sheet_position" == key) {
            val positon = value as Int
            if (positon == curIndex) {
                return
            }

            if (mPaperArrList != null && mPaperArrList!!.isNotEmpty()) {
                curIndex = positon - 1
                nextEx()
            }
        } else if ("kaoshi_sheet_finish_paper" == key) {
            recordTime()
            finish()
        }
    }
}
