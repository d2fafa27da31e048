/*
 * A view model that turns screen requests about papers, their questions, answers and exercise
 * notes into coroutine jobs on viewModelScope. Each public method builds its request data, usually
 * a map from NetPkgUtil.generateMap and sometimes with paging fields. It then hands safeLaunch a
 * block to run and an error handler, and for most calls also a funcName and params. The LiveData
 * fields are created lazily, so observers and result handlers share one instance per view model.
 * Answer submission has its own retry: the first attempt stores the answer on the item, and later
 * attempts are posted through the application handler a second apart.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.entity.ExerciseExtraInfo
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.PaperIntro
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.entity.PaperStatusEntity
import com.dallalor.zenratia.entity.req.ReqPaperNoteBean
import com.dallalor.zenratia.entity.req.ReqStartPaperBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.PaperRepository
import com.dallalor.zenratia.net.repository.UserRepository
import com.dallalor.zenratia.net.safeLaunch

class PaperViewModel : BaseViewModel() {
    /**
     * Taken from PaperRepository.getInstance when the view model is built and left public, so code
     * outside this class can reach the same repository.
     */
    val paperRepository = PaperRepository.getInstance()

    private val userRepository = UserRepository.getInstance()

    /**
     * Declared by lazy, so the MutableLiveData is made on first read; an observer that subscribes
     * early and a handler that posts later get the same object.
     */
    val errorLiveData by lazy { MutableLiveData<LiveDataErrorBean>() }

    val paperQuestionsLiveData by lazy { MutableLiveData<ArrayList<ExerciseItemBean>>() }

    val myNotesLiveData by lazy { MutableLiveData<ArrayList<ExerciseNoteBean>>() }

    val otherNotesLiveData by lazy { MutableLiveData<PageDataEntity<ExerciseNoteBean>>() }

    val myNotePagingLiveData by lazy { MutableLiveData<PageDataEntity<ExerciseNoteBean>>() }

    val searchNotesLiveData by lazy { MutableLiveData<ArrayList<ExerciseNoteBean>>() }

    /**
     * Holds a value of type Any, so observers must cast it to read anything more than the fact
     * that a value arrived.
     */
    val finishPaperLiveData by lazy { MutableLiveData<Any>() }

    val paperStatusLiveData by lazy { MutableLiveData<PaperStatusEntity>() }

    val paperIntroLiveData by lazy { MutableLiveData<PaperIntro>() }

    /**
     * Carries the LastStudyInfo nested in PaperStatusEntity, the same type family that
     * paperStatusLiveData uses for the status query.
     */
    val startDoPaperLiveData by lazy { MutableLiveData<PaperStatusEntity.LastStudyInfo>() }

    val studyFlowIDLiveData by lazy { MutableLiveData<String>() }

    val paperQuestionInfoLiveData by lazy { MutableLiveData<PaperQuestionInfo>() }

    val myAnswersLiveData by lazy { MutableLiveData<ArrayList<PaperAnswerBean>>() }

    val exerciseExtraInfoLiveData by lazy { MutableLiveData<ExerciseExtraInfo>() }

    fun getPaperDetail(paperID: String) {
        // safeLaunch gets the scope, a name and the paper ID, and inside its builder sets the work
        // to run and the handler that receives a failure.
        safeLaunch(coroutineScope = viewModelScope, funcName = "getPaperDetail", params = paperID) {
            block = { getPaperDetailBody(paperID) }
            onError = { handleGetPaperDetailError(it) }
        }
    }

    fun getPaperIntro(paperID: String) {
        safeLaunch(coroutineScope = viewModelScope, funcName = "getPaperIntro", params = paperID) {
            block = { getPaperIntroBody(paperID) }
            onError = { handleGetPaperIntroError(it) }
        }
    }

    /**
     * 查询作业的练习最后状态
     */
    fun getLastWorkPaperStatus(paperID: String, workID: String) {
        // Homework status always adds studyType 7 with both IDs; for example, paperID p1 and
        // workID w1 add {paperID=p1, workID=w1, studyType=7} to the generated map.
        val params = NetPkgUtil.generateMap()
        params["paperID"] = paperID
        params["workID"] = workID
        params["studyType"] = "7"
        getLastPaperStatus(params)
    }

    /**
     * 查询练习的最后状态
     */
    fun getLastProdPaperStatus(
        paperID: String,
        studyType: String?,
        prodID: String ?= null,
        prodSpecsDetailID: String? = null
    ) {

        // Optional fields go in only when non-null and non-empty, so a blank studyType sends no
        // studyType key rather than an empty one; a call with only paperID adds just that key.
        val params = NetPkgUtil.generateMap()
        params["paperID"] = paperID
        if (!studyType.isNullOrEmpty()) {
            params["studyType"] = studyType
        }
        if (!prodID.isNullOrEmpty()) {
            params["prodID"] = prodID
        }
        if (!prodSpecsDetailID.isNullOrEmpty()) {
            params["prodSpecsDetailID"] = prodSpecsDetailID
        }
        getLastPaperStatus(params)
    }

    /**
     * Shared by both status queries, which differ only in the map they build; the error handler is
     * an object built with this view model instead of a lambda.
     */
    private fun getLastPaperStatus(params: Map<String, String>) {
        safeLaunch(coroutineScope = viewModelScope, funcName = "getLastPaperStatus", params = params) {
            block = { getLastPaperStatusRequest(params) }
            onError = GetLastPaperStatusErrorHandler(this@PaperViewModel)
        }
    }

    fun startDoPaper(bean: ReqStartPaperBean) {
        safeLaunch(coroutineScope = viewModelScope, funcName = "startDoPaper", params = bean) {
            block = { startDoPaperBlock(this@PaperViewModel, bean) }
            onError = StartDoPaperOnError(this@PaperViewModel)
        }
    }

    /**
     * @param item 点击提交答案的题目对象
     * @param bean 答案对象
     * @param reSubmit 重新提交的次数，用于网络错误提交失败时自动重新提交，0为直接提交，
     */
    fun submitAnswer(item: ExerciseItemBean, bean: PaperAnswerBean, reSubmit: Int = 0) {
        // Only the first attempt stores the answer on the item, so retries do not reassign it and
        // the item keeps the answer even if every attempt fails.
        if (reSubmit == 0) {
            item.answer = bean
        }
        // Attempts numbered 0 and 1 launch, while reSubmit 2 or more returns at once; a chain
        // starting at 0 therefore makes at most two requests.
        if (reSubmit > 1) return
        safeLaunch(coroutineScope = viewModelScope, funcName = "submitAnswer", params = bean) {
            block = { submitAnswerRequest(bean, reSubmit, item) }
            // A failed first attempt schedules the retry; a failed retry reaches errorLiveData. The
            // answer stays on the item either way.
            onError = SubmitAnswerOnError(reSubmit, this@PaperViewModel, item, bean)
        }
    }

    /** 重新提交答案，最多提交2次, 用于网络异常提交失败时自动重新提交  */
    internal fun reSubmitAnswer(item: ExerciseItemBean, bean: PaperAnswerBean, reSubmit: Int) {
        // Posts the next attempt with reSubmit + 1 after 1000 ms on the application handler; if
        // mHandler is null, the safe call posts nothing and no retry happens.
        HlsApp.getInstance().mHandler?.postDelayed({ submitAnswer(item, bean, reSubmit + 1) }, 1000)
    }

    fun submitPaper(paperFlowID: Int) {
        val params = NetPkgUtil.generateMap()
        // The Int flow ID is sent in its string form, so 42 becomes "42" in the map.
        params["paperFlowID"] = paperFlowID.toString()
        safeLaunch(coroutineScope = viewModelScope, funcName = "submitAnswer", params = params) {
            block = { submitPaperRequest(params) }
            onError = SubmitPaperOnError(this@PaperViewModel)
        }
    }

    /**
     * When the caller gives no type, contentType is "3"; getStudyFlowID("c1") sends contentID c1
     * and contentType 3.
     */
    fun getStudyFlowID(contentID: String, contentType: String = "3") {
        val params = NetPkgUtil.generateMap()
        params["contentID"] = contentID
        params["contentType"] = contentType
        safeLaunch(coroutineScope = viewModelScope, funcName = "getStudyFlowID", params = params) {
            block = { getStudyFlowIdBlock(this@PaperViewModel, params) }
            onError = GetStudyFlowIdErrorHandler(this@PaperViewModel)
        }
    }

    /**
     * 查我的答题记录
     * @param paperFlowID paper flowID
     */
    fun getMyAnswers(paperFlowID: String) {
        val params = NetPkgUtil.generateMap()
        params["paperFlowID"] = paperFlowID
        safeLaunch(coroutineScope = viewModelScope, funcName = "getMyAnswers", params = params) {
            block = { getMyAnswersRequest(params) }
            onError = GetMyAnswersErrorHandler(this@PaperViewModel)
        }
    }

    /**
     * 获取练习的附加信息
     */
    fun getExerciseExtraInfo(exerciseID: String) {
        val params = NetPkgUtil.generateMap()
        // exerciseID goes in params and to the request as its own argument.
        params["exerciseID"] = exerciseID
        safeLaunch(coroutineScope = viewModelScope, funcName = "getExerciseExtraInfo", params = params) {
            block = { getExerciseExtraInfoRequest(params, exerciseID) }
            onError = GetExerciseExtraInfoErrorHandler(this@PaperViewModel)
        }
    }

    /**
     * 获取练习题目集
     */
    fun getPaperQuestions(exerciseIDs: List<String>) {
        // The ID list itself is passed as params, not a map built by NetPkgUtil.
        safeLaunch(coroutineScope = viewModelScope, funcName = "getPaperQuestions", params = exerciseIDs) {
            block = { getPaperQuestionsBody(exerciseIDs) }
            onError = { handleGetPaperQuestionsError(it) }
        }
    }

    /**
     * 查精华笔记
     */
    fun getFeaturedExerciseNotes(exerciseID: String, page: Int = 1) {
        val params = NetPkgUtil.generateMap()
        // Twenty notes per page, starting at page 1 by default. exerciseID goes to the request
        // as a separate argument, not in params.
        NetPkgUtil.generatePageParams(params, page, PAGE_SIZE)
        safeLaunch(coroutineScope = viewModelScope, funcName = "getFeaturedExerciseNotes", params = params) {
            block = { getFeaturedExerciseNotesRequest(exerciseID, params) }
            onError = GetFeaturedExerciseNotesErrorHandler(this@PaperViewModel)
        }
    }

    /**
     * 查我的笔记
     */
    fun getMyExerciseNotes(exerciseID: String) {
        val params = NetPkgUtil.generateMap()
        // Always asks for page 1 with 50 items, so only one page of my notes is fetched. Unlike
        // the featured query, exerciseID goes in the map here.
        NetPkgUtil.generatePageParams(params, 1, 50)
        params["exerciseID"] = exerciseID
        safeLaunch(coroutineScope = viewModelScope, funcName = "getMyExerciseNotes", params = params) {
            block = { getMyExerciseNotesBody(params) }
            onError = { handleGetMyExerciseNotesError(it) }
        }
    }

    /**
     * 提交我的笔记
     */
    fun submitExerciseNote(bean: ReqPaperNoteBean) {
        safeLaunch(coroutineScope = viewModelScope, funcName = "submitExerciseNote", params = bean) {
            block = { submitExerciseNoteRequest(bean) }
            onError = SubmitExerciseNoteOnError(this@PaperViewModel)
        }
    }

    /**
     * 修改笔记的公开状态和内容
     */
    fun updateExerciseNotes(bean: ExerciseNoteBean, isPublic: Int, content: String) {
        safeLaunch(coroutineScope = viewModelScope, funcName = "updateExerciseNotes", params = bean) {
            // Sets no block or onError here; an UpdateExerciseNotesLaunch built with the note, the
            // new state and this view model is invoked with the builder, leaving the configuration
            // to it.
            UpdateExerciseNotesLaunch(bean, isPublic, content, this@PaperViewModel)(this)
        }
    }

    /**
     * 删除笔记
     */
    fun deleteExerciseNotes(bean: ExerciseNoteBean) {
        // safeLaunch gets only the scope here, with no funcName or params.
        safeLaunch(coroutineScope = viewModelScope) {
            block = { deleteExerciseNotesRequest(bean) }
            onError = DeleteExerciseNotesErrorHandler(this@PaperViewModel)
        }
    }

    /**
     * 点赞笔记
     */
    fun likeExerciseNotes(bean: ExerciseNoteBean) {
        // Both checks run before any map is built: without a network a toast is shown and nothing
        // is sent, and a null or empty note ID also stops with a short toast.
        if (NetworkUtil.isNetworkAvailable().not()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        if (bean.ID.isNullOrEmpty()) {
            ToastUtil.showToastShort("笔记ID异常")
            return
        }
        val params = NetPkgUtil.generateMap()
        params["noteID"] = bean.ID
        // The request flips the current state: isLike 1 sends 2 to cancel, and any other value
        // sends 1 to like.
        if (bean.isLike == 1) {
            //2:取消点赞 1：点赞
            params["isLike"] = "2"
        } else {
            params["isLike"] = "1"
        }
        safeLaunch(coroutineScope = viewModelScope) {
            block = { likeExerciseNotesBlock(this@PaperViewModel, params, bean) }
            // Assigned without being constructed, so every like request uses the same handler
            // instance.
            onError = LikeExerciseNotesIgnoreError
        }
    }

    /**
     * 获取我的笔记分页数据
     */
    fun getMyNotesPaging(page: Int) {
        val params = NetPkgUtil.generateMap()
        // The page comes from the caller, and the page size is PAGE_SIZE, the same size the
        // featured-notes query uses.
        NetPkgUtil.generatePageParams(params, page, PAGE_SIZE)
        safeLaunch(coroutineScope = viewModelScope, funcName = "getMyNotesPaging", params = params) {
            block = { getMyNotesPagingBody(params) }
            onError = { handleGetMyNotesPagingError(it) }
        }
    }

    /**
     * 搜索笔记
     */
    fun searchExerciseNotes(keyword: String) {
        val params = NetPkgUtil.generateMap()
        params["keyword"] = keyword
        // Search always asks for page 1 with up to 30 notes, and safeLaunch is given no funcName
        // or params.
        NetPkgUtil.generatePageParams(params, 1, 30)
        safeLaunch(coroutineScope = viewModelScope) {
            block = { searchExerciseNotesBlock(this@PaperViewModel, params) }
            onError = SearchExerciseNotesErrorHandler(this@PaperViewModel)
        }
    }

}
