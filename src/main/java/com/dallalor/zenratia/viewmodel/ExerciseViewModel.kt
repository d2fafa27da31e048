/*
 * Runs the exercise screens' server requests. Each public method first builds its request
 * parameters, usually in a map from NetPkgUtil.generateMap. It then starts a coroutine in
 * viewModelScope through safeLaunch, giving it a tag, a block to run and an error handler, and
 * many of those block and handler objects are handed this view model. The MutableLiveData fields
 * are where results and failures are published to observers. Answer submissions for ordinary and
 * mistake exercises carry a retry counter: the reSubmit methods call again one second later with
 * the counter raised by one, and a counter above one stops further sends.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.DailyExerciseEntity
import com.dallalor.zenratia.entity.ExerciseCardEntity
import com.dallalor.zenratia.entity.ExerciseExtraInfo
import com.dallalor.zenratia.entity.ExerciseMistakeStatisticsEntity
import com.dallalor.zenratia.entity.ExerciseSubjectInfo
import com.dallalor.zenratia.entity.MistakesSetBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.req.ReqExerciseBean
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ExerciseRepository
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro

import java.util.ArrayList

class ExerciseViewModel : BaseViewModel() {
    /**
     * Obtained once, when the view model is constructed, not on each request.
     */
    val exerciseRepository = ExerciseRepository.getInstance()

    /**
     * Each LiveData here is created by lazy on first read, so whichever side touches it first,
     * observer or poster, both get the same instance.
     */
    val errorLiveData: MutableLiveData<LiveDataErrorBean> by lazy { MutableLiveData<LiveDataErrorBean>() }

    val commitDailyExerciseLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }

    val exerciseCardLiveData: MutableLiveData<ExerciseCardEntity> by lazy { MutableLiveData<ExerciseCardEntity>() }

    val resetExerciseAnswerLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }

    val exerciseDailyDaysLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    val exerciseSubmittedLiveData: MutableLiveData<ExerciseIntro> by lazy { MutableLiveData<ExerciseIntro>() }

    val clearMistakesLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }

    val mistakesIntroListLiveData: MutableLiveData<ArrayList<ExerciseIntro>> by lazy { MutableLiveData<ArrayList<ExerciseIntro>>() }

    val mistakeStatisticsLiveData: MutableLiveData<ExerciseMistakeStatisticsEntity> by lazy { MutableLiveData<ExerciseMistakeStatisticsEntity>() }

    val exerciseSubjectListLiveData: MutableLiveData<ArrayList<ExerciseSubjectInfo>> by lazy { MutableLiveData<ArrayList<ExerciseSubjectInfo>>() }

    val exerciseExtraInfoLiveData: MutableLiveData<ExerciseExtraInfo> by lazy { MutableLiveData<ExerciseExtraInfo>() }

    val mistakeSubmittedLiveData: MutableLiveData<ExerciseIntro> by lazy { MutableLiveData<ExerciseIntro>() }

    //获取练习卡片
    fun getExerciseCard(provinceID: String, studyType: String, subjectID: String?, title: String? = null, date: String? = null) {
        val map = NetPkgUtil.generateMap()
        map["provinceID"] = provinceID
        map["studyType"] = studyType
        // A null or empty subjectID is left out of the map rather than sent blank.
        if (subjectID != null && subjectID.isNotEmpty()) {
            map["subjectID"] = subjectID
        }
        // A supplied title skips the daily-practice branch entirely, so subjectID is forced to "0"
        // only for studyType "6" without a title, replacing any subjectID added above. Example:
        // studyType "6", subjectID "12", no title, area "X" sends subjectID "0" and title
        // "X-每日一练"; with no area the title is "每日一练".
        if (!title.isNullOrEmpty()) {
            map["title"] = title
        } else if (studyType == "6") {
            // 每日一练
            map["subjectID"] = "0"
            val area = HlsApp.getArea()
            if (area != null && area.isNotEmpty()) {
                map["title"] = "$area-每日一练"
            } else {
                map["title"] = "每日一练"
            }
        }
        if (!date.isNullOrEmpty()) {
            map["date"] = date
        }
        safeLaunch(viewModelScope, "getExerciseCard") {
            // A null date reaches getExerciseCardCall as an empty string, while the map omits the
            // date key in that case.
            block = { getExerciseCardCall(map, studyType, date ?: "") }
            onError = { getExerciseCardError(it) }
        }
    }

    //重置练习
    fun resetExerciseAnswer(param: ReqExerciseBean) {
        safeLaunch(viewModelScope, "resetExerciseAnswer") {
            block = { resetAnswer(param) }
            // The handler object receives this view model rather than being an inline lambda.
            onError = ResetExerciseAnswerErrorHandler(this@ExerciseViewModel)
        }
    }

    //提交练习答案
    fun submitExerciseAnswer(item: ExerciseIntro, bean: PaperAnswerBean, reSubmit: Int = 0) {
        // Only the first attempt records the answer on the item and marks it as this session's;
        // retries keep what was stored then. On that first call, status 0 is replaced by 3 a few
        // lines below.
        if (reSubmit == 0) {
            item.submitStatus = 0
            item.tmpAnswer = bean
            item.thisTime = true
        }
        // Counter trace: 0 is the first send, 1 the single retry, and 2 marks status 2 and sends
        // nothing.
        if (reSubmit > 1) {
            item.submitStatus = 2
            return
        }
        // Status 3 is set before launching, on every attempt that actually sends.
        item.submitStatus = 3
        safeLaunch(viewModelScope, "submitExerciseAnswer", bean) {
            block = SubmitExerciseAnswerBlock(this@ExerciseViewModel, bean, item, reSubmit)
            // The first failure is retried; a failed retry sets submitStatus 2 and reaches
            // errorLiveData.
            onError = SubmitExerciseAnswerOnError(reSubmit, item, this@ExerciseViewModel, bean)
        }
    }

    //重新提交练习答案
    internal fun reSubmitExerciseAnswer(item: ExerciseIntro, bean: PaperAnswerBean, reSubmit: Int) {
        // If the application's handler is null, nothing is posted and no retry happens. Otherwise
        // the lambda holds item and bean through the 1000 ms wait and calls back with reSubmit +
        // 1.
        val handler = HlsApp.getInstance().mHandler
        handler?.postDelayed({ submitExerciseAnswer(item, bean, reSubmit + 1) }, 1000L)
    }

    //提交每日一练答案
    fun submitDailyExerciseAnswer(item: DailyExerciseEntity, bean: PaperAnswerBean) {
        // Daily-practice answers have no retry counter and set no status on the item.
        safeLaunch(viewModelScope, "submitDailyExerciseAnswer", bean) {
            block = SubmitDailyExerciseAnswerBlock(this@ExerciseViewModel, bean, item)
            onError = SubmitDailyExerciseAnswerOnError(this@ExerciseViewModel)
        }
    }

    //根据省市id获取每日一练题目天数
    fun getExerciseDailyDays(areaID: String) {
        val map = NetPkgUtil.generateMap()
        // The area id is sent under the provinceID key, and the same map is also handed to
        // safeLaunch.
        map["provinceID"] = areaID
        safeLaunch(viewModelScope, "getExerciseDailyDays", map) {
            block = { getExerciseDailyDaysCall(map) }
            onError = { getExerciseDailyDaysError(it) }
        }
    }

    //获取错题集设置
    fun getMistakesSet() {
        // The settings are kept in the preferences and announced with "mistake_set_update".
        safeLaunch(viewModelScope, "getMistakesList") {
            // This calls a no-argument saveMistakesSet overload, separate from the two-argument
            // method below.
            block = { saveMistakesSet() }
            onError = MistakesSetErrorHandler(this@ExerciseViewModel)
        }
    }

    // 保存错题集设置
    fun saveMistakesSet(status: Int, correctNumber: Int) {
        // The bean carries the values for the request; status and correctNumber are also passed to
        // the block directly for its own use.
        val setBean = MistakesSetBean()
        setBean.status = status
        setBean.correctNumber = correctNumber
        safeLaunch(viewModelScope, "saveMistakesSet") {
            // The preferences change only after the save succeeds, so they never hold settings the
            // server rejected.
            block = SaveMistakesSetBlock(this@ExerciseViewModel, setBean, status, correctNumber)
            onError = SaveMistakesSetOnError(this@ExerciseViewModel)
        }
    }

    //清除错题
    fun clearMistakeExercise() {
        safeLaunch(viewModelScope, "clearMistakeExercise") {
            block = { clearMistakeExerciseCall() }
            onError = { clearMistakeExerciseError(it) }
        }
    }

    //获取错题统计
    fun getExerciseMistakesStatistics() {
        safeLaunch(viewModelScope, "getExerciseMistakesStatistics") {
            block = { loadMistakeStatistics() }
            onError = MistakeStatisticsErrorHandler(this@ExerciseViewModel)
        }
    }

    //获取科目列表
    fun getExerciseSubjectList() {
        safeLaunch(viewModelScope, "getExerciseSubjectList") {
            block = { loadSubjectList() }
            onError = SubjectListErrorHandler(this@ExerciseViewModel)
        }
    }

    //获取错题
    fun getMistakeExercise(subjectID: String?, today: String?) {
        val map = NetPkgUtil.generateMap()
        // Each filter is omitted when null or empty, so with neither the map holds only what
        // generateMap supplies.
        if (subjectID != null && subjectID.isNotEmpty()) {
            map["subjectID"] = subjectID
        }
        if (today != null && today.isNotEmpty()) {
            map["today"] = today
        }
        safeLaunch(viewModelScope, "getMistakeExercise") {
            block = { loadMistakeExercise(map) }
            onError = MistakeExerciseErrorHandler(this@ExerciseViewModel)
        }
    }

    //提交错题答案
    fun submitMistakeExercise(item: ExerciseIntro, bean: PaperAnswerBean, reSubmit: Int = 0) {
        // Same retry rule as submitExerciseAnswer: two attempts at most; a failed retry reaches
        // errorLiveData.
        if (reSubmit == 0) {
            // Only the first attempt stores the answer on the inner exItem. Unlike
            // submitExerciseAnswer, no submitStatus is set at any count, and the cut-off above one
            // returns silently.
            item.exItem.answer = bean
        }
        if (reSubmit > 1) {
            return
        }
        // This uses the safeLaunch overload that takes a prepared launch object instead of a
        // builder block, built from the item, bean, this view model and the counter.
        safeLaunch(viewModelScope, "submitMistakeExercise", bean, SubmitMistakeExerciseSafeLaunch(item, bean, this, reSubmit))
    }

    //重新提交错题
    internal fun reSubmitMistakeExercise(item: ExerciseIntro, bean: PaperAnswerBean, reSubmit: Int) {
        // Same delayed retry as reSubmitExerciseAnswer: a missing handler means no retry,
        // otherwise the call repeats after 1000 ms with the counter raised by one.
        val handler = HlsApp.getInstance().mHandler
        handler?.postDelayed({ submitMistakeExercise(item, bean, reSubmit + 1) }, 1000L)
    }

    // 获取练习的附加信息
    fun getExerciseExtraInfo(exerciseID: String) {
        // The exercise id is handed to safeLaunch and also used for the request itself.
        safeLaunch(viewModelScope, "getExerciseExtraInfo", exerciseID) {
            block = { getExerciseExtraInfoCall(exerciseID) }
            onError = { getExerciseExtraInfoError(it) }
        }
    }
}
