package com.dallalor.zenratia.ui.exercise.main

import android.text.TextWatcher
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.sheet.ExerciseCardSheetDialog
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

// This file shows part 4 of 11 of the class ExerciseMainActivity. This part sets up the
// observers on the view models' live data and reacts to each result by updating the screen.
// Members declared in other parts and used here:
//   private val paperViewModel: PaperViewModel
//   private val productsViewModel: ProductsViewModel
//   private val eBankViewModel: EBankViewModel
//   private val exerciseViewModel: ExerciseViewModel
//   private val homeWorkViewModel: HomeWorkViewModel
//   private val userViewModel: UserViewModel
//   val curPaperQuestion: ExerciseItemBean
//   val curExIntro: ExerciseIntro
//   val otherNoteAdapter: ExerciseNoteAdapter
//   val param: ExerciseMainParamBean
//   private fun bindGestureEvent()
//   private fun showCurExercise()
//   private fun showExerciseView()
//   private fun getEBankExercise(exerciseID: String)
//   private fun getStudyFlowID()
//   private fun getQuestion(s: String): ExerciseIntro?
//   private fun mergeQuestionAnswer()
//   private fun getAnswer(s: String): PaperAnswerBean?
//   private fun fillNote(datas: ArrayList<ExerciseNoteBean>, isMe: Boolean, isAppend: Boolean = false)
//   private fun updateSubmitBtn()
//   private fun submitPaper()
//   private fun handleAnswerContainer()
//   private fun gotoAnswerSheet()
//   private fun updateCollectView()
//   private fun updateErrPercentView()
//   fun uploadPic(index: Int)
//   companion object Companion
class ExerciseMainActivity : SelectImageBaseActivity(), TextWatcher {

    private var answerChange = false
    private var countSuccess: Int = 0
    private var currentPage = 0
    private var doType = 0
    private lateinit var loadPageHolder: LoadPageHolder;
    private var mCardSheetDialog: ExerciseCardSheetDialog? = null

    /**
     * 顺序试卷题目
     */
    private var mPaperArrList: ArrayList<ExerciseIntro>? = null

    /**
     * 题型试卷题目
     */
    private var mPaperInfo: PaperQuestionInfo? = null
    private var reqFlowID = false
    private var smAnswerList: ArrayList<PaperAnswerBean>? = null
    private var submitPaperIng = false
    private var tryReqFlowIDCount = 0
    var uploading = false
    private var wantSubmitPaper = false
    private var curIndex = 0
    private val myNotesMap = HashMap<String, ArrayList<ExerciseNoteBean>>()
    private val otherNotesMap = HashMap<String, ArrayList<ExerciseNoteBean>>()
    private var wantPosition = 0

    /**
     * Observers are tied to this activity's lifecycle. The homework and paper-structure observers
     * are only registered when param says they apply, so their results are ignored otherwise.
     */
    private fun netDataObserver() {
        eBankViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "getEBankExercise" -> {
                    // A failed exercise load still leaves the page in SUCCESS and shows the
                    // current exercise, so the screen is not blocked by the error view.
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
            if (param.serviceType == 5) {
                info.isCollection = 1
            }
            // A preloaded exercise is attached only if its intro has no item yet, so it never
            // replaces one already shown. The answer from getAnswer wins; beforeAnswer is the
            // fallback.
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
            if (param.serviceType == 5) {
                info.isCollection = 1
            }
            // Only intros still lacking an item and matching by ID are filled. Every such intro
            // gets the same info object.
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
            showCurExercise()
        }
        paperViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "getFeaturedExerciseNotes" -> findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                "getStudyFlowID" -> {
                    reqFlowID = false
                    // The flow ID request is retried once only. The counter reaches 1 and further
                    // errors stop.
                    if (tryReqFlowIDCount < 1) {
                        tryReqFlowIDCount += 1
                        getStudyFlowID()
                    }
                }
                "getMyAnswers" -> {

                }
            }
        }
        paperViewModel.otherNotesLiveData.observe(this) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            it?.let { pn ->
                pn.data?.let { notes ->
                    if (!notes.isEmpty()) {
                        // A page of notes is identified by its first note's exercise ID. Pages for
                        // an exercise the user has already left are dropped.
                        val exerciseID = notes[0].exerciseID
                        if (exerciseID == curPaperQuestion.ID) {
                            // Page 1 resets the cache copy and the page counter. Later pages only
                            // advance currentPage and are appended by fillNote.
                            if (pn.currentPage == 1) {
                                var tmpList = ArrayList<ExerciseNoteBean>()
                                tmpList.addAll(notes)
                                otherNotesMap.put(exerciseID, tmpList)
                                currentPage = 1
                            } else {
                                currentPage++
                            }
                            fillNote(notes, false, pn.currentPage != 1)
                            // Load-more stays enabled while the adapter holds fewer notes than the
                            // total. For example, 20 shown of 45 means more remain.
                            var hasMore = otherNoteAdapter.data.size < pn.total
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(!hasMore)
                            handleAnswerContainer()
                        }
                    }
                }
            }
        }
        paperViewModel.myNotesLiveData.observe(this) { ls ->
            ls?.let { notes ->
                if (!notes.isEmpty()) {
                    var exerciseID = notes[0].exerciseID
                    // My notes are cached for every exercise but drawn only for the current one.
                    myNotesMap.put(exerciseID, notes)
                    if (exerciseID == curPaperQuestion.ID) {
                        fillNote(notes, true)
                    }
                }
            }
        }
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
        productsViewModel.aliossSignLiveData.observe(this) {
            // A fresh signature resumes uploading at index countSuccess, the next picture not yet
            // uploaded.
            uploadPic(countSuccess)
        }
        productsViewModel.errorLiveData.observe(this) { bean ->
            if (bean.type.equals("getAliossSignature")) {
                // Clearing the flag lets a later upload start again after the signature request
                // failed.
                uploading = false
            }
        }
        exerciseViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "submitExerciseAnswer" -> {
                    submitPaperIng = false
                    dismissProgressDialog()
                    // After a failed submit, a pending tmpAnswer is flagged as changed so the
                    // submit button offers it again.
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
        exerciseViewModel.exerciseSubmittedLiveData.observe(this) { ei ->
            dismissProgressDialog()
            // A pending whole-paper submit takes priority over the per-question handling, and the
            // wish is cleared after use.
            if (wantSubmitPaper) {
                submitPaper()
                wantSubmitPaper = false
            } else {
                if (param.serviceType == 0) {
                    val cn = ExerciseUtil.computeNumber(mPaperArrList)
                    // In serviceType 0, once every question is done the paper is submitted
                    // automatically.
                    if (cn.allCount == cn.doneCount) {
                        submitPaper()
                    } else {
                        // In doType 0, finishing the last question at the last index opens the
                        // answer sheet. Otherwise only the card sheet is refreshed.
                        if (doType == 0 && ei.isLast && curIndex == (mPaperArrList!!.size - 1)) {
                            gotoAnswerSheet()
                        } else {
                            mCardSheetDialog?.notifyDataChanged()
                        }
                    }
                }
            }
        }
        exerciseViewModel.mistakesIntroListLiveData.observe(this) { list ->
            list?.let { exs ->
                if (!exs.isEmpty()) {
                    mPaperArrList = exs
                    // isLast marks the end of the sequence for the submit handling.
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
        if (param.serviceType == 2) {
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
                // When analysis may be viewed, the same list is reopened with doType 1 before this
                // screen closes.
                if (param.seeAnalyzeStatus == 1) {
                    param.doType = 1
                    param.isContinue = false
                    start(mThis, param, null, mPaperArrList)
                }
                finish()
            }
        }
        var pm = param.paperMold
        if (pm != null && pm.length > 0) {
            eBankViewModel.paperQuestionInfoLiveData.observe(this) {
                if (it != null) {
                    it?.structure?.let { pms ->
                        if (!pms.isEmpty()) {

                            // The list is rebuilt on every emission. Questions are flattened in
                            // section order, and each section also keeps its own intros.
                            mPaperArrList = ArrayList();
                            for (pm in pms) {
                                if (pm.questions != null && !pm.questions.isEmpty()) {
                                    pm.exerciseIntros = ArrayList();
                                    pm?.questions?.forEach {
                                        var ei = ExerciseIntro();
                                        ei.exerciseID = it.ID;
                                        // A saved answer is stored both as beforeAnswer and on the
                                        // item, so the question opens already answered.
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
                            // Section info is kept only when there is more than one section.
                            if (pms.size > 1) {
                                mPaperInfo = it;
                            }
                        }
                    }
                }
                val ment = mPaperArrList
                if (ment != null && !ment.isEmpty()) {
                    // Indexes are 1-based. For example, three questions get 1, 2, 3.
                    var index = 1;
                    for (ei in ment) {
                        ei?.index = index;
                        index += 1;
                    }
                    // wantPosition is 1-based and 0 means no target. For example, wantPosition 3
                    // gives curIndex 2.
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
                    // Cleared so no section info from an earlier load survives an empty result.
                    mPaperInfo = null;
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY);
                }

                // Gestures are bound whether or not any question was loaded.
                bindGestureEvent()

            }
        }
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
}
