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

    private val kaoShiRepository = KaoShiRepository.getInstance()
    /**
     * Shared by every request except answer submission, so an observer cannot tell from this value
     * alone which call failed.
     */
    val errorLiveData: MutableLiveData<LiveDataErrorBean> by lazy {
        MutableLiveData()
    }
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
     * Receives the raw repository result of each successful answer submission.
     */
    val submitExLiveData: MutableLiveData<Any> by lazy {
        MutableLiveData()
    }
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
    /**
     * Kept separate from kaoShiReportLiveData so that single and group reports can be observed
     * independently.
     */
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
        val params = NetPkgUtil.generateMap(true)
        params["examinationID"] = examinationID
        viewModelScope.safeLaunch("getKaoShiInfo", params) {
            block = {
                kaoShiInfoLiveData.value = kaoShiRepository.getKaoShiInfo(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    /**
     * Looks up a paper by card id, with the result going to paperInfoLiveData.
     */
    fun getPaperInfo(cardID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        viewModelScope.safeLaunch("getPaperInfo", params) {
            block = {
                paperInfoLiveData.value = kaoShiRepository.getPaperInfo(params)
            }
            onError = {
                errorLiveData.value = it
            }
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
            block = {
                kaoShiPapersLiveData.value = kaoShiRepository.getKaoShiPapers(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun startExam(cardID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        // Only the startExam calls run generateSource on the params before sending.
        NetPkgUtil.generateSource(params)
        viewModelScope.safeLaunch("startExam", params) {
            block = {
                startExamInfoLiveData.value = kaoShiRepository.startExam(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    /**
     * Loads the answers already saved for a card.
     */
    fun getKaoShiAnswer(cardID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        viewModelScope.safeLaunch("getKaoShiAnswer", params) {
            block = {
                kaoShiAnswersLiveData.value = kaoShiRepository.getKaoShiAnswer(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    /**
     * Sends one answer. Callers pass reSubmit 0, which first caches the request under cardID +
     * exerciseID. A failed send retries once about a second later with reSubmit 1. If that also
     * fails, the next call has reSubmit 2 and stops, so there are at most two sends. Submit
     * failures never reach errorLiveData; they only end in a log line.
     */
    fun submitKaoShiAnswer(ex: ExerciseItemBean, answerBean: PaperAnswerBean, bean: ReqSubmitKaoShiAnswerBean,
                           reSubmit: Int = 0) {
        //第一次提交
        if (reSubmit == 0) {
            // Null answer or attachs lists become empty lists before serialization, so the cached
            // JSON and the request both carry lists rather than nulls.
            if (bean.answer == null) {
                bean.answer = ArrayList()
            }
            if (bean.attachs == null) {
                bean.attachs = ArrayList()
            }
            // Runs only on the first attempt. Retries reuse the same bean, so the cached copy is
            // not rewritten.
            ex.answer = answerBean
            val r = NetPkgUtil.gson.toJson(bean)
            // The key is a plain concatenation, e.g. cardID "12" and exerciseID "34" give "1234".
            val spKey = bean.cardID + bean.exerciseID
            PaperSPUtil.saveString(spKey, r)
        }
        //重试次数超限后停止
        if (reSubmit > 1) {
            LogUtil.writeDebug("考试提交次数超限了")
            return
        }
        viewModelScope.safeLaunch("submitKaoShiAnswer", bean) {
            block = {
                submitExLiveData.value = kaoShiRepository.submitKaoShiAnswer(bean)
            }
            // The retry is passed the current count; reSubmitAnswer adds one.
            onError = {
                reSubmitAnswer(ex, answerBean, bean, reSubmit)
            }
        }
    }

    fun reSubmitAnswer(ex: ExerciseItemBean, answerBean: PaperAnswerBean, bean: ReqSubmitKaoShiAnswerBean,
                       reSubmit: Int) {
        // Scheduled on the app handler rather than viewModelScope. If mHandler is null the safe
        // call skips posting, and no retry happens.
        HlsApp.getInstance().mHandler?.postDelayed({
            submitKaoShiAnswer(ex, answerBean, bean, reSubmit + 1)
        }, 1000)
    }

    fun submitKaoShiPaper(cardID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID

        viewModelScope.safeLaunch("submitKaoShiPaper", params) {
            // The repository result is discarded. finishPaperLiveData receives the cardID only
            // after the call returns without error.
            block = {
                kaoShiRepository.submitKaoShiPaper(params)
                finishPaperLiveData.value = cardID
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun getPaperStructQuestion(url: String) {
        // There is no params map here. The url is added to the tag so different paper structures
        // get distinct tags.
        viewModelScope.safeLaunch("getPaperStructQuestion-$url") {
            block = {
                paperQuestionInfoLiveData.value = kaoShiRepository.getPaperStructQuestion(url)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    /**
     * Both ids are sent, and the parse result goes to paperParseLiveData.
     */
    fun getPaperParse(cardID: String, examinationID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        params["examinationID"] = examinationID
        viewModelScope.safeLaunch("getPaperParse", params) {
            block = {
                paperParseLiveData.value = kaoShiRepository.getPaperParse(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun getPaperReport(cardID: String, examinationID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        params["examinationID"] = examinationID
        viewModelScope.safeLaunch("getPaperReport", params) {
            block = {
                kaoShiReportLiveData.value = kaoShiRepository.getPaperReport(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun getUserKaoShiPapers(examinationID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["examinationID"] = examinationID
        viewModelScope.safeLaunch("getUserKaoShiPapers", params) {
            block = {
                userKaoShiPapersLiveData.value = kaoShiRepository.getUserKaoShiPapers(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun selectKaoShiPaper(examinationID: String, paperIDs: ArrayList<Int>) {
        val bean = ReqSelectPaperBean()
        bean.examinationID = examinationID
        bean.paperIDs = paperIDs
        viewModelScope.safeLaunch("selectKaoShiPaper", bean) {
            // After a successful selection the updated list comes through
            // userKaoShiPapersLiveData. A failure in that follow-up fetch is reported by its own
            // launch.
            block = {
                kaoShiRepository.selectKaoShiPaper(bean)
                getUserKaoShiPapers(examinationID)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun changeKaoShiPaper(examinationID: String, paperID: String, newPaperID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["examinationID"] = examinationID
        params["paperID"] = paperID
        params["newPaperID"] = newPaperID
        viewModelScope.safeLaunch("changeKaoShiPaper", params) {
            // The list is re-fetched only after the change succeeds. Observers of
            // userKaoShiPapersLiveData see the new papers, not a direct result from this call.
            block = {
                kaoShiRepository.changeKaoShiPaper(params)
                getUserKaoShiPapers(examinationID)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun startExamV2(cardID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        NetPkgUtil.generateSource(params)
        // Uses the same tag and startExamInfoLiveData as startExam, so observers get either
        // version's result in the same way.
        viewModelScope.safeLaunch("startExam", params) {
            block = {
                startExamInfoLiveData.value = kaoShiRepository.startExamV2(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    /**
     * Works like selectKaoShiPaper but identifies papers by keyword strings instead of integer
     * ids.
     */
    fun selectKaoShiPaperV2(examinationID: String, paperKeywords: ArrayList<String>) {
        val bean = ReqSelectPaperBean()
        bean.examinationID = examinationID
        bean.paperKeywords = paperKeywords
        viewModelScope.safeLaunch("selectKaoShiPaper", bean) {
            block = {
                kaoShiRepository.selectKaoShiPaperV2(bean)
                getUserKaoShiPapers(examinationID)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    /**
     * Swaps one paper keyword for another, then refreshes the user's paper list.
     */
    fun changeKaoShiPaperV2(examinationID: String, oldPaperKeyword: String, newPaperKeyword: String) {
        val params = NetPkgUtil.generateMap(true)
        params["examinationID"] = examinationID
        params["oldPaperKeyword"] = oldPaperKeyword
        params["newPaperKeyword"] = newPaperKeyword
        viewModelScope.safeLaunch("changeKaoShiPaper", params) {
            block = {
                kaoShiRepository.changeKaoShiPaperV2(params)
                getUserKaoShiPapers(examinationID)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun getPaperGroupReport(cardID: String, examinationID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        params["examinationID"] = examinationID
        viewModelScope.safeLaunch("getPaperGroupReport", params) {
            block = {
                kaoShiGroupReportLiveData.value = kaoShiRepository.getPaperGroupReport(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    /**
     * Loads the answer statistics for a card into kaoShiAnswerStatisticLiveData.
     */
    fun getAnswerStatistic(cardID: String) {
        val params = NetPkgUtil.generateMap(true)
        params["cardID"] = cardID
        viewModelScope.safeLaunch("getAnswerStatistic", params) {
            block = {
                kaoShiAnswerStatisticLiveData.value = kaoShiRepository.getAnswerStatistic(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

}
