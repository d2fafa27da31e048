/*
 * Runs the exam screens' network calls and publishes their results through LiveData. Each public
 * method builds its request, usually a map from NetPkgUtil.generateMap(true) with ids added, or a
 * ReqSelectPaperBean. It then starts the request on viewModelScope through safeLaunch under a
 * string tag. Success goes to a block, either a per-call object invoked with () or a member load
 * function, and failure goes to a matching handler. Answer submission is the only flow with extra
 * state here: it caches the request through PaperSPUtil before sending, and it can schedule itself
 * once more through the app's Handler.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.KaoShiInfoBean
import com.dallalor.zenratia.bean.KaoShiPaperBean
import com.dallalor.zenratia.bean.KaoShiReportBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.PaperParseBean
import com.dallalor.zenratia.bean.ReqSelectPaperBean
import com.dallalor.zenratia.bean.ReqSubmitKaoShiAnswerBean
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.KaoShiAnswerStatisticInfo
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.entity.StartExamInfo
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.KaoShiRepository
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.util.PaperSPUtil

class KaoShiViewModel : BaseViewModel() {

    val kaoShiRepository = KaoShiRepository.getInstance()
    /**
     * Shared by every request; each failure carries the tag of the call that failed.
     */
    val errorLiveData: MutableLiveData<LiveDataErrorBean> by lazy {
        MutableLiveData()
    }
    /**
     * Every LiveData field here is created on first access through lazy, whose default mode is
     * synchronized. A block posting from another thread and an observer on the main thread
     * therefore get the same instance.
     */
    val kaoShiInfoLiveData: MutableLiveData<KaoShiInfoBean> by lazy {
        MutableLiveData()
    }
    val kaoShiPapersLiveData: MutableLiveData<ArrayList<KaoShiPaperBean>> by lazy {
        MutableLiveData()
    }
    val paperInfoLiveData: MutableLiveData<KaoShiPaperBean> by lazy {
        MutableLiveData()
    }
    val paperQuestionInfoLiveData: MutableLiveData<PaperQuestionInfo> by lazy {
        MutableLiveData()
    }
    /**
     * Receives the response of each accepted answer submission.
     */
    val submitExLiveData: MutableLiveData<Any> by lazy {
        MutableLiveData()
    }
    /**
     * Typed as Any, so observers can tell only that something was posted and must not rely on the
     * payload's type.
     */
    val finishPaperLiveData: MutableLiveData<Any> by lazy {
        MutableLiveData()
    }
    val paperUrlLiveData: MutableLiveData<String> by lazy {
        MutableLiveData()
    }
    val kaoShiAnswersLiveData: MutableLiveData<ArrayList<PaperAnswerBean>> by lazy {
        MutableLiveData()
    }
    val paperParseLiveData: MutableLiveData<PaperParseBean> by lazy {
        MutableLiveData()
    }
    val kaoShiReportLiveData: MutableLiveData<KaoShiReportBean> by lazy {
        MutableLiveData()
    }
    val userKaoShiPapersLiveData: MutableLiveData<ArrayList<KaoShiPaperBean>> by lazy {
        MutableLiveData()
    }
    val startExamInfoLiveData: MutableLiveData<StartExamInfo> by lazy {
        MutableLiveData()
    }
    val kaoShiGroupReportLiveData: MutableLiveData<KaoShiReportBean> by lazy {
        MutableLiveData()
    }
    val kaoShiAnswerStatisticLiveData: MutableLiveData<KaoShiAnswerStatisticInfo> by lazy {
        MutableLiveData()
    }

    /**
     * 考试列表考试信息
     *
     * @param examinationID 考试id
     */
    fun getKaoShiInfo(examinationID: String) {
        // The same map object is passed both as safeLaunch's second argument and to the block, so
        // any entry added later is seen by both.
        val params = NetPkgUtil.generateMap(true)
        params["examinationID"] = examinationID
        viewModelScope.safeLaunch("getKaoShiInfo", params) {
            // The trailing () calls the new GetKaoShiInfoCoroutine instance's invoke. A fresh
            // instance, holding this view model and the params, is built for each launch.
            block = { GetKaoShiInfoCoroutine(this@KaoShiViewModel, params)() }
            onError = GetKaoShiInfoErrorHandler(this@KaoShiViewModel)
        }
    }

    fun getPaperInfo(cardID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        viewModelScope.safeLaunch("getPaperInfo", params) {
            // Unlike getKaoShiInfo, this uses member functions for success and error instead of
            // separate block and handler classes.
            block = { loadPaperInfo(params) }
            onError = { onLoadPaperInfoError(it) }
        }
    }

    /**
     * 考试试卷列表
     *
     * @param examinationID 考试id
     */
    fun getKaoShiPapers(examinationID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["examinationID"] = examinationID
        viewModelScope.safeLaunch("getKaoShiPapers", params) {
            block = { loadKaoShiPapers(params) }
            onError = { onLoadKaoShiPapersError(it) }
        }
    }

    fun startExam(cardID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        // startExam and startExamV2 are the only requests here that also pass the map through
        // NetPkgUtil.generateSource. They do it after cardID is set and before the launch, so the
        // launched call sees whatever that step adds.
        NetPkgUtil.generateSource(params)
        viewModelScope.safeLaunch("startExam", params) {
            block = { StartExamBlock(this@KaoShiViewModel, params)() }
            onError = StartExamErrorHandler(this@KaoShiViewModel)
        }
    }

    fun getKaoShiAnswer(cardID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        viewModelScope.safeLaunch("getKaoShiAnswer", params) {
            block = { GetKaoShiAnswerCoroutine(this@KaoShiViewModel, params)() }
            onError = GetKaoShiAnswerErrorHandler(this@KaoShiViewModel)
        }
    }

    /**
     * Sends one answer. Callers pass reSubmit 0, which first caches the request under cardID +
     * exerciseID. A failed send retries once about a second later with reSubmit 1; a failed retry
     * is reported to errorLiveData as "submitKaoShiAnswer". A rejection saying the answer was
     * already submitted ends in finishPaperLiveData.
     */
    fun submitKaoShiAnswer(ex: ExerciseItemBean, answerBean: PaperAnswerBean, bean: ReqSubmitKaoShiAnswerBean,
                           reSubmit: Int = 0) {
        //第一次提交
        if (reSubmit == 0) {
            // The null lists are replaced with empty ones before serializing. Gson leaves null
            // fields out by default, so without this the cached JSON would lack the answer and
            // attachs keys.
            if (bean.answer == null) {
                bean.answer = ArrayList()
            }
            if (bean.attachs == null) {
                bean.attachs = ArrayList()
            }
            // The answer is set on the in-memory exercise before any network call, so the exercise
            // shows it even when every send fails.
            ex.answer = answerBean
            val r = NetPkgUtil.gson.toJson(bean)
            // The cache key is built from bean.cardID + bean.exerciseID. Only the first attempt
            // writes it, so retries reuse the entry already saved.
            val spKey = bean.cardID + bean.exerciseID
            PaperSPUtil.saveString(spKey, r)
        }
        //重试次数超限后停止
        if (reSubmit > 1) {
            LogUtil.writeDebug("考试提交次数超限了")
            return
        }
        // The request bean serves as the launch's second argument instead of a map. reSubmit, ex
        // and answerBean go to both block and handler, so the outcome can be judged per attempt.
        viewModelScope.safeLaunch("submitKaoShiAnswer", bean) {
            block = { SubmitKaoShiAnswerBlock(this@KaoShiViewModel, bean, reSubmit, ex, answerBean)() }
            onError = SubmitKaoShiAnswerErrorHandler(reSubmit, this@KaoShiViewModel, ex, answerBean, bean)
        }
    }

    fun reSubmitAnswer(ex: ExerciseItemBean, answerBean: PaperAnswerBean, bean: ReqSubmitKaoShiAnswerBean,
                       reSubmit: Int) {
        // The delayed call runs through the app Handler, outside viewModelScope. If mHandler is
        // null, the ?. skips the post and no retry happens at all.
        HlsApp.getInstance().mHandler?.postDelayed({
            // The caller passes the attempt number that failed. A failed first send (0) is posted
            // here as attempt 1, which skips the caching step because reSubmit is no longer 0.
            submitKaoShiAnswer(ex, answerBean, bean, reSubmit + 1)
        }, 1000)
    }

    fun submitKaoShiPaper(cardID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID

        viewModelScope.safeLaunch("submitKaoShiPaper", params) {
            // cardID goes to the block separately as well as inside params.
            block = { SubmitKaoShiPaperBlock(this@KaoShiViewModel, params, cardID)() }
            onError = KaoShiPaperSubmitErrorHandler(this@KaoShiViewModel)
        }
    }

    fun getPaperStructQuestion(url: String) {
        // The url is part of the tag and no params are passed. A url "a/b.json" gives the tag
        // "getPaperStructQuestion-a/b.json", so each url gets its own tag.
        viewModelScope.safeLaunch("getPaperStructQuestion-$url") {
            block = { PaperStructQuestionLoader(this@KaoShiViewModel, url)() }
            onError = PaperStructQuestionErrorHandler(this@KaoShiViewModel)
        }
    }

    fun getPaperParse(cardID: String, examinationID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        params["examinationID"] = examinationID
        // Carries both cardID and examinationID, unlike the card-only requests above.
        viewModelScope.safeLaunch("getPaperParse", params) {
            block = { loadPaperParse(params) }
            onError = { onLoadPaperParseError(it) }
        }
    }

    fun getPaperReport(cardID: String, examinationID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        params["examinationID"] = examinationID
        // Builds the same two-id params as getPaperParse, under its own tag and with its own load
        // and error functions.
        viewModelScope.safeLaunch("getPaperReport", params) {
            block = { loadPaperReport(params) }
            onError = { onLoadPaperReportError(it) }
        }
    }

    fun getUserKaoShiPapers(examinationID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["examinationID"] = examinationID
        viewModelScope.safeLaunch("getUserKaoShiPapers", params) {
            // Receives only the examinationID map; the loader and handler hold this view model to
            // publish results.
            block = { UserKaoShiPapersLoader(this@KaoShiViewModel, params)() }
            onError = UserKaoShiPapersErrorHandler(this@KaoShiViewModel)
        }
    }

    fun selectKaoShiPaper(examinationID: String, paperIDs: ArrayList<Int>) {
        // This request is a ReqSelectPaperBean rather than a generateMap map, so no generateMap
        // entries are added. examinationID is also handed to the block on its own.
        val bean = ReqSelectPaperBean()
        bean.examinationID = examinationID
        bean.paperIDs = paperIDs
        viewModelScope.safeLaunch("selectKaoShiPaper", bean) {
            block = { SelectKaoShiPaperAction(this@KaoShiViewModel, bean, examinationID)() }
            onError = SelectKaoShiPaperErrorHandler(this@KaoShiViewModel)
        }
    }

    fun changeKaoShiPaper(examinationID: String, paperID: String, newPaperID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["examinationID"] = examinationID
        params["paperID"] = paperID
        params["newPaperID"] = newPaperID
        viewModelScope.safeLaunch("changeKaoShiPaper", params) {
            // examinationID is passed to the block beside the params map that already contains it.
            block = { ChangeKaoShiPaperCoroutine(this@KaoShiViewModel, params, examinationID)() }
            onError = ChangeKaoShiPaperErrorHandler(this@KaoShiViewModel)
        }
    }

    fun startExamV2(cardID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        NetPkgUtil.generateSource(params)
        // Uses the same tag as startExam; the result goes to startExamInfoLiveData, where startExam
        // posts only the paper url to paperUrlLiveData.
        viewModelScope.safeLaunch("startExam", params) {
            block = { StartExamV2Block(this@KaoShiViewModel, params)() }
            onError = StartExamV2ErrorHandler(this@KaoShiViewModel)
        }
    }

    fun selectKaoShiPaperV2(examinationID: String, paperKeywords: ArrayList<String>) {
        // Same bean and tag as selectKaoShiPaper, but it fills paperKeywords instead of paperIDs.
        val bean = ReqSelectPaperBean()
        bean.examinationID = examinationID
        bean.paperKeywords = paperKeywords
        viewModelScope.safeLaunch("selectKaoShiPaper", bean) {
            block = { SelectKaoShiPaperV2Block(this@KaoShiViewModel, bean, examinationID)() }
            onError = SelectKaoShiPaperV2ErrorHandler(this@KaoShiViewModel)
        }
    }

    /**
     * Swaps one paper keyword for another, then posts the "select_kaoshi_paper" event.
     */
    fun changeKaoShiPaperV2(examinationID: String, oldPaperKeyword: String, newPaperKeyword: String) {
        val params = NetPkgUtil.generateMap(true)
        params["examinationID"] = examinationID
        params["oldPaperKeyword"] = oldPaperKeyword
        params["newPaperKeyword"] = newPaperKeyword
        // This reuses the "changeKaoShiPaper" tag of the id-based version, so both kinds of change
        // share one tag.
        viewModelScope.safeLaunch("changeKaoShiPaper", params) {
            block = { ChangeKaoShiPaperV2Coroutine(this@KaoShiViewModel, params, examinationID)() }
            onError = ChangeKaoShiPaperV2ErrorHandler(this@KaoShiViewModel)
        }
    }

    fun getPaperGroupReport(cardID: String, examinationID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        params["examinationID"] = examinationID
        // Same two-id params as getPaperReport, but under its own tag with separate group-report
        // load and error functions.
        viewModelScope.safeLaunch("getPaperGroupReport", params) {
            block = { loadPaperGroupReport(params) }
            onError = { onLoadPaperGroupReportError(it) }
        }
    }

    fun getAnswerStatistic(cardID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        // Only cardID is sent. The statistic block and handler are built fresh for each call, like
        // the other class-based ones.
        viewModelScope.safeLaunch("getAnswerStatistic", params) {
            block = { GetAnswerStatisticCoroutine(this@KaoShiViewModel, params)() }
            onError = GetAnswerStatisticErrorHandler(this@KaoShiViewModel)
        }
    }

}
