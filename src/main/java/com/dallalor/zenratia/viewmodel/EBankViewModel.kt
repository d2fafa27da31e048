/*
 * Serves question-bank screens: each public method hands one request to safeLaunch on
 * viewModelScope, giving it a tag, sometimes the request's key values, plus a block to run and an
 * onError handler. The blocks and handlers are objects or lambdas that receive this ViewModel, so
 * they can use its repositories and write to its LiveData fields. Exercise loading uses a fallback
 * chain: the normal block runs first, its error handler can call getEBankExerciseFromServer or
 * preLoadExerciseFromServer, and a 404 from that path goes to processEBankExerciseException. Calls
 * are independent, so nothing here forces an order between them.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.DailyExerciseEntity
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.ExerciseStructureEntity
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.EBankRepository
import com.dallalor.zenratia.net.repository.PaperRepository
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import retrofit2.HttpException

class EBankViewModel : BaseViewModel() {
    /**
     * Both repositories come from getInstance; paperRepository is internal so helper classes in
     * this module, such as the paper-detail request, can reach it.
     */
    val eBankRepository: EBankRepository = EBankRepository.getInstance()
    internal val paperRepository: PaperRepository = PaperRepository.getInstance()

    // LiveData
    val errorLiveData: MutableLiveData<LiveDataErrorBean> by lazy {
        MutableLiveData<LiveDataErrorBean>()
    }
    val eBankTypeListLiveData: MutableLiveData<ArrayList<DataEntity>> by lazy {
        MutableLiveData<ArrayList<DataEntity>>()
    }
    val dailyExercisesLiveData: MutableLiveData<ArrayList<DailyExerciseEntity>> by lazy {
        MutableLiveData<ArrayList<DailyExerciseEntity>>()
    }
    val exerciseSubjectsLiveData: MutableLiveData<ArrayList<DataEntity>> by lazy {
        MutableLiveData<ArrayList<DataEntity>>()
    }
    val exerciseStructureLiveData: MutableLiveData<ExerciseStructureEntity> by lazy {
        MutableLiveData<ExerciseStructureEntity>()
    }
    val exerciseIDsLiveData: MutableLiveData<ArrayList<String>> by lazy {
        MutableLiveData<ArrayList<String>>()
    }
    val eBankExercisesLiveData: MutableLiveData<ArrayList<ExerciseItemBean>> by lazy {
        MutableLiveData<ArrayList<ExerciseItemBean>>()
    }
    val studyExercisesLiveData: MutableLiveData<ExerciseMainParamBean> by lazy {
        MutableLiveData<ExerciseMainParamBean>()
    }
    val eBankExerciseLiveData: MutableLiveData<ExerciseItemBean> by lazy {
        MutableLiveData<ExerciseItemBean>()
    }
    val dailyExercisesIntroLiveData: MutableLiveData<ArrayList<DailyExerciseEntity>> by lazy {
        MutableLiveData<ArrayList<DailyExerciseEntity>>()
    }
    val preLoadExerciseLiveData: MutableLiveData<ExerciseItemBean> by lazy {
        MutableLiveData<ExerciseItemBean>()
    }
    val paperQuestionInfoLiveData: MutableLiveData<PaperQuestionInfo> by lazy {
        MutableLiveData<PaperQuestionInfo>()
    }

    fun getEBankType(provinceID: String) {
        safeLaunch(viewModelScope, "getEBankType") {
            // The block is a bound reference to invoke on a new object, so provinceID is captured
            // once per call and each call gets its own state.
            block = GetEBankTypeBlock(this@EBankViewModel, provinceID)::invoke
            onError = GetEBankTypeErrorHandler(this@EBankViewModel)
        }
    }

    fun getDailyExerciseIntro(provinceID: String, date: String) {
        // The map goes to safeLaunch as its extra argument; getEBankType, getExerciseSubjects and
        // getQuestions pass none, only a tag.
        val param = NetPkgUtil.generateMap()
        param["provinceID"] = provinceID
        param["date"] = date
        safeLaunch(viewModelScope, "getDailyExerciseIntro", param) {
            block = { getDailyExerciseIntroBody(provinceID, date) }
            onError = GetDailyExerciseIntroErrorHandler(this@EBankViewModel)
        }
    }

    fun getDailyExercise(provinceID: String, date: String) {
        val param = NetPkgUtil.generateMap()
        param["provinceID"] = provinceID
        param["date"] = date
        // Same provinceID and date pairing as getDailyExerciseIntro, but the work and error
        // handling use the full-exercise body and handler.
        safeLaunch(viewModelScope, "getDailyExercise", param) {
            block = { getDailyExerciseBody(provinceID, date) }
            onError = GetDailyExerciseErrorHandler(this@EBankViewModel)
        }
    }

    fun getExerciseSubjects(provinceID: String, studyType: String) {
        safeLaunch(viewModelScope, "getExerciseSubjects") {
            block = { requestExerciseSubjects(provinceID, studyType) }
            onError = ExerciseSubjectsErrorHandler(this@EBankViewModel)
        }
    }

    fun getExerciseStructure(provinceID: String, studyType: String, subjectID: String) {
        safeLaunch(viewModelScope, "getExerciseStructure") {
            // Overloaded with the URL form below; both use the same tag, "getExerciseStructure",
            // and differ only in their block and handler classes.
            block = GetExerciseStructureBlock(this@EBankViewModel, provinceID, studyType, subjectID)::invoke
            onError = GetExerciseStructureErrorHandler(this@EBankViewModel)
        }
    }

    /**
     * 根据 URL 获取试题结构
     */
    fun getExerciseStructure(url: String) {
        // The URL itself is the extra argument here, in place of a parameter map.
        safeLaunch(viewModelScope, "getExerciseStructure", url) {
            block = GetExerciseStructureByUrlBlock(this@EBankViewModel, url)::invoke
            onError = GetExerciseStructureByUrlErrorHandler(this@EBankViewModel)
        }

    }

    fun getQuestions(provinceID: String, studyType: String,
                     subjectID: String, structureID: String, size: Int) {
        safeLaunch(viewModelScope, "getQuestions") {
            // size is passed straight to requestQuestions unchecked, so a zero or negative value
            // reaches the request as is.
            block = { requestQuestions(provinceID, studyType, subjectID, structureID, size) }
            onError = QuestionsErrorHandler(this@EBankViewModel)
        }
    }

    fun getExerciseTypes(provinceID: String, studyType: String, subjectID: String) {
        safeLaunch(viewModelScope, "getExerciseTypes") {
            block = { requestExerciseTypes(provinceID, studyType, subjectID) }
            onError = ExerciseTypesErrorHandler(this@EBankViewModel)
        }
    }

    /**
     * The question's static file is read first; when that fails the server is asked
     * (GetEBankExerciseErrorHandler).
     */
    fun getEBankExercise(exerciseID: String) {
        safeLaunch(viewModelScope, "getEBankExercise", exerciseID) {
            block = { getEBankExerciseBody(exerciseID) }
            // The handler receives exerciseID as well as the ViewModel, so on failure it can retry
            // the same question by ID.
            onError = GetEBankExerciseErrorHandler(this@EBankViewModel, exerciseID)
        }
    }

    internal fun processEBankExerciseException(exerciseID: String, ex: Throwable) {
        // Only an HttpException with status 404 calls postEBankExerciseFile; a 500, for example,
        // or any non-HTTP error falls through and nothing happens here.
        if(ex is HttpException && ex.code() == 404) {
            ExerciseUtil.postEBankExerciseFile(exerciseID)
        }
    }

    internal fun getEBankExerciseFromServer(exerciseID: String) {
        LogUtil.writeDebug("从服务器获取试题")
        // Uses the four-argument safeLaunch form, passing a prepared setup object instead of
        // configuring block and onError in a trailing lambda.
        safeLaunch(viewModelScope, "getEBankExerciseFromServer", exerciseID, GetEBankExerciseFromServerSetup(exerciseID, this))
    }

    fun getEBankExercises(exerciseIDs: List<String>) {
        safeLaunch(viewModelScope, "getEBankExercises", exerciseIDs) {
            block = GetEBankExercisesBlock(this@EBankViewModel, exerciseIDs)::invoke
            onError = GetEBankExercisesErrorHandler(this@EBankViewModel)
        }
    }

    /**
     * 批量预加载试题
     * ViewModel 关闭时加载无效
     * @param exerciseIDs 试题ID列表
     */
    fun preLoadExercises(exerciseIDs: ArrayList<String>) {
        // Each ID starts its own launch, so three IDs give three independent coroutines with no
        // order between them; an empty list starts none and a repeated ID is loaded twice.
        for (exerciseID in exerciseIDs) {
            preLoadExercise(exerciseID)
        }
    }

    /**
     * 预加载单条试题
     * @param exerciseID 试题ID
     */
    fun preLoadExercise(exerciseID: String) {
        // The tag stays "preLoadExercises" even for a single question, so both entry points share
        // one tag.
        safeLaunch(viewModelScope, "preLoadExercises", exerciseID) {
            block = EBankViewModelPreLoadExerciseCoroutine(this@EBankViewModel, exerciseID)::invoke
            // Preload failures are never posted to errorLiveData: the server is asked, then the
            // 404 handling runs.
            onError = EBankViewModelPreLoadExerciseErrorHandler(this@EBankViewModel, exerciseID)
        }
    }

    /**
     * 服务器获取试题
     */
    internal fun preLoadExerciseFromServer(exerciseID: String) {
        LogUtil.writeDebug("从服务器预加载试题")
        // Mirrors getEBankExerciseFromServer, but with the preload block, so the result path is
        // the one used for preloading.
        safeLaunch(viewModelScope, "preLoadExerciseFromServer", exerciseID, EBankViewModelPreLoadExerciseFromServerBlock(exerciseID, this))
    }

    /**
     * @param provinceID 省份ID
     * @param structureID 结构（目录）ID
     * @param contentID 二级内容目录ID
     */
    fun getStudyExercises(provinceID: String, studyType: String, subjectID: String,
                          contentID: String, structureID: String, structureName: String?) {
        // contentID and structureName are handed to the coroutine as given, and structureName may
        // be null.
        safeLaunch(viewModelScope, "getStudyExercises") {
            // The coroutine takes structureID before contentID, the reverse of this method's
            // parameter order.
            block = EBankViewModelGetStudyExercisesCoroutine(this@EBankViewModel, provinceID, studyType,
                subjectID, structureID, contentID, structureName)::invoke
            onError = EBankViewModelGetStudyExercisesErrorHandler(this@EBankViewModel)
        }
    }

    fun getPaperDetail(paperID: String) {
        safeLaunch(viewModelScope, "getPaperDetail", paperID) {
            // requestPaperDetail runs with only the paper ID; PaperDetailErrorHandler receives the
            // ViewModel but not the ID, so it has no ID to retry with.
            block = { requestPaperDetail(paperID) }
            onError = PaperDetailErrorHandler(this@EBankViewModel)
        }
    }
}
