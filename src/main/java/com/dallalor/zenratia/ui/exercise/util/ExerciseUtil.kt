/*
 * Shared helpers for the exercise screens: tallying answer results for a set of questions and
 * per-chapter completion, picking a random subset sized by the saved per-session count, submitting
 * one answer with a single delayed retry, and flagging rapid successive answers by opening the
 * server-busy screen. The object holds process-wide state in curTotalExIDs and in a list of recent
 * answer timestamps, which doExerciseRecord fills and clearExerciseRecord empties.
 * setExerciseNumber writes the exerciseSize preference and getRandomExercise reads it. The rest
 * sets up a one-time guide overlay, a WebView script bridge, a background file post and an
 * order-insensitive answer comparison.
 */
package com.dallalor.zenratia.ui.exercise.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.WebView

import androidx.lifecycle.MutableLiveData

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.ExStructureBean
import com.dallalor.zenratia.entity.ExerciseCardEntity
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.ExerciseStructureEntity
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.EBankRepository
import com.dallalor.zenratia.net.repository.ExerciseRepository
import com.dallalor.zenratia.ui.ServerBusyActivity
import com.dallalor.zenratia.ui.exercise.data.ExerciseCountBean
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.main.AppJsCallback
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.ExerciseSPUtil

import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ExerciseUtil {

    var curTotalExIDs: ArrayList<String>? = null //全部题ID

    /**
     * Counts results by picking one answer per question. In report mode the pending tmpAnswer wins
     * over exItem.answer; otherwise exItem.answer is used. In both modes beforeAnswer fills in
     * when neither exists. Status 0 counts as error and 1 as correct. Any other status counts as
     * unknown, unless it has no answer2 text and no images, in which case it counts as not done.
     * Example: four intros holding nothing, status 1, status 0, and status 2 with text give all 4,
     * not done 1, correct 1, error 1, unknown 1, done 3.
     */
    fun computeNumber(exIntros: List<ExerciseIntro>?, isReport: Boolean = false): ExerciseCountBean {
        val exCountBean = ExerciseCountBean()
        // Null or empty input returns a bean with every count left at its default.
        if (exIntros.isNullOrEmpty()) return exCountBean
        exCountBean.allCount = exIntros.size
        exIntros.forEach { exIntro ->
            val exItem = exIntro.exItem
            // A question with neither a loaded item nor an earlier answer counts as not done
            // without further checks.
            if (exItem == null && exIntro.beforeAnswer == null) {
                exCountBean.notDoneCount++
            } else {
                var answer: PaperAnswerBean? = null
                if (isReport) {
                    answer = if (exIntro.tmpAnswer == null) {
                        exItem?.answer
                    } else {
                        exIntro.tmpAnswer
                    }
                    if (answer == null) {
                        answer = exIntro.beforeAnswer
                    }
                } else {
                    if (exItem != null) {
                        answer = exItem.answer
                    }
                    if (answer == null) {
                        answer = exIntro.beforeAnswer
                    }
                }
                if (answer != null) {
                    when (answer.answerStatus) {
                        0 -> {//错误
                            exCountBean.errorCount++
                        }
                        1 -> {//正确
                            exCountBean.correctCount++
                        }
                        else -> {//无法判断
                            if (answer.answer2.isNullOrEmpty() && answer.imgs.isNullOrEmpty()) {
                                exCountBean.notDoneCount++
                            } else {
                                exCountBean.unknownCount++
                            }
                        }
                    }
                } else {//未作答
                    exCountBean.notDoneCount++
                }
            }
        }
        //计算完成数量
        exCountBean.doneCount = exCountBean.allCount - exCountBean.notDoneCount
        return exCountBean
    }

    /**
     * 计算章节题目的完成结果
     */
    fun computeChapterExercise(exEntity: ExerciseStructureEntity?, exCard: ExerciseCardEntity?): Boolean {
        // Returns false without touching any structure when either the chapter tree or the answer
        // card is missing or empty, so earlier doneIDs stay as they were.
        if (exEntity?.structure.isNullOrEmpty() || exCard?.answer.isNullOrEmpty()) {
            LogUtil.writeDebug("结构或答案为空")
            return false
        }
        //将所有已答的题目加入集合
        val answerIDs = ArrayList<String>()
        exCard?.answer?.forEach {
            // An answer whose type is 1 counts as done as it is; any other type, including a null
            // type, counts only if it has answer2 text or images.
            if (it.type == null || it.type != 1) {//type不为1时需判断是否有作答内容
                if (it.answer2.isNullOrEmpty() && it.imgs.isNullOrEmpty()) {//既没有填空也没有简答
                    return@forEach
                }
            }
            answerIDs.add(it.exerciseID)
        }
        //对每一节的题目进行处理
        exEntity?.structure?.forEach {
            computeChapterItem(it, answerIDs)
        }
        return true
    }

    /**
     * Sets doneIDs to the node's questionIDs that appear in answerIDs, keeping questionIDs order,
     * then recurses into the child nodes with the same ID list, so every level of the tree gets
     * its own count. A null node is skipped.
     */
    fun computeChapterItem(exStructure: ExStructureBean?, answerIDs: ArrayList<String>) {
        if (exStructure == null) return

        val doneExIDs = ArrayList<String>()
        if (!exStructure.questionIDs.isNullOrEmpty()) {
            doneExIDs.addAll(exStructure.questionIDs)
            // Example: questionIDs [a, b, c] with answerIDs [c, a] leave [a, c] and a doneCount of
            // 2; a node with no questionIDs gets an empty list and 0.
            doneExIDs.retainAll(answerIDs)//取交集
        }
        exStructure.doneIDs = doneExIDs
        exStructure.doneCount = doneExIDs.size
        //对所有子元素进行遍历
        exStructure.child?.forEach {
            computeChapterItem(it, answerIDs)
        }
    }

    /**
     * Offers 5, 10 or 20 questions per session and saves the choice under exerciseSize, the same
     * key getRandomExercise reads with a default of 10.
     */
    fun setExerciseNumber(activity: Activity) {
        val exSize = arrayListOf("每次5题", "每次10题", "每次20题")
        val curSize = "每次${ExerciseSPUtil.getInteger("exerciseSize", 10)}题"
        // The preselected index comes from matching the saved value's label against the list, so
        // it is -1 when the stored size is none of the three choices.
        IDialog.getInstance().showBottomSelectDialog(activity, exSize, {
            when (it) {
                0 -> ExerciseSPUtil.saveInteger("exerciseSize", 5)
                1 -> ExerciseSPUtil.saveInteger("exerciseSize", 10)
                2 -> ExerciseSPUtil.saveInteger("exerciseSize", 20)
            }
        }, exSize.indexOf(curSize), "刷题设置")
    }

    /**
     * Uses the item's own judgement when an item is present; without an item, an answer already
     * graded 0 or 1 marks the question as objective.
     */
    fun isObjective(exItem: ExerciseItemBean?, answer: PaperAnswerBean?): Boolean {
        return exItem?.isObjective() == true || (exItem == null && (answer?.answerStatus == 1 || answer?.answerStatus == 0))
    }

    /**
     * Returns the input list itself when it holds no more IDs than the saved session size.
     * Otherwise it draws random indices into a set until exSize distinct ones are collected, which
     * ends because exSize is then smaller than the list size. The result follows HashSet iteration
     * order, not input order. Example: 30 IDs with a size of 10 give 10 distinct IDs.
     */
    fun getRandomExercise(exerciseIDs: ArrayList<String>): ArrayList<String> {
        val totalSize = exerciseIDs.size
        val exSize = ExerciseSPUtil.getInteger("exerciseSize", 10)
        LogUtil.writeDebug("总题数：$totalSize")
        if (exerciseIDs.isNullOrEmpty() || totalSize <= exSize) return exerciseIDs
        val random = Random()
        val set = HashSet<Int>()
        while (set.size < exSize) {
            set.add(random.nextInt(totalSize))
        }
        val exList = ArrayList<String>()
        set.forEach {
            exList.add(exerciseIDs[it])
        }
        return exList
    }

    /**
     * Sends one answer and retries once after about a second. reSubmit 0 is the first attempt and
     * stores the answer as tmpAnswer. On failure or exception it schedules reSubmitExerciseAnswer,
     * which calls back with reSubmit 1. A failure at reSubmit 1 shows the message, sets
     * errorLiveData and sets submitStatus 2. Any value above 1 sets 2 and returns without a
     * request.
     */
    fun submitExerciseAnswer(item: ExerciseIntro,
                             bean: PaperAnswerBean,
                             reSubmit: Int,
                             exerciseSubmittedLiveData: MutableLiveData<ExerciseIntro>?,
                             errorLiveData: MutableLiveData<LiveDataErrorBean>?) {
        if (reSubmit == 0) {
            item.submitStatus = 0
            item.tmpAnswer = bean
            item.thisTime = true
        }
        if (reSubmit > 1) {
            item.submitStatus = 2
            return
        }
        // Status 3 stays set while the request is in flight. On success it becomes 1, tmpAnswer is
        // cleared, the answer moves onto the item, and the item is published.
        item.submitStatus = 3
        // The coroutine runs on the main dispatcher, which lets the LiveData values be assigned
        // directly.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val res = ExerciseRepository.getInstance().submitExerciseAnswer(bean)
                if (res.isSuccess()) {
                    item.tmpAnswer = null
                    item.exItem.answer = bean
                    item.submitStatus = 1
                    exerciseSubmittedLiveData?.value = item
                } else if (reSubmit > 0) {
                    AppUtil.showRespMsgAndCode(res)
                    errorLiveData?.value = LiveDataErrorBean("submitExerciseAnswer", res)
                    item.submitStatus = 2
                } else {
                    reSubmitExerciseAnswer(item, bean, reSubmit, exerciseSubmittedLiveData, errorLiveData)
                }
            } catch (e: Exception) {
                if (reSubmit > 0) {
                    AppUtil.showNetReqErrorToast(e)
                    errorLiveData?.value = LiveDataErrorBean("submitExerciseAnswer", e)
                    item.submitStatus = 2
                } else {
                    reSubmitExerciseAnswer(item, bean, reSubmit, exerciseSubmittedLiveData, errorLiveData)
                }
            }
        }
    }

    /**
     * Waits 1000 ms on the application handler, then raises reSubmit by one, which limits the
     * chain to two network attempts.
     */
    private fun reSubmitExerciseAnswer(item: ExerciseIntro,
                                       bean: PaperAnswerBean,
                                       reSubmit: Int,
                                       exerciseSubmittedLiveData: MutableLiveData<ExerciseIntro>?,
                                       errorLiveData: MutableLiveData<LiveDataErrorBean>?) {
        HlsApp.instance.mHandler?.postDelayed({
            submitExerciseAnswer(item, bean, reSubmit + 1, exerciseSubmittedLiveData, errorLiveData)
        }, 1000)
    }

    //普通答题记录，判断服务器繁忙
    private val doExerciseTimeArr = ArrayList<Long>()
    val doExerciseDeltaTime = 1000L //1 * 1000ms
    /**
     * Each call within doExerciseDeltaTime of the last recorded one is appended. A longer gap
     * empties the list without recording the current time, so the next call starts a new run.
     * Example: calls at 0, 400 and 800 ms leave three entries; because that exceeds two,
     * ServerBusyActivity opens with argument 1 and the list resets.
     */
    fun doExerciseRecord(context: Context) {
        val curTime = System.currentTimeMillis()
        if (doExerciseTimeArr.isNullOrEmpty()) {
            doExerciseTimeArr.add(curTime)
        } else {
            if (curTime - doExerciseTimeArr.last() < doExerciseDeltaTime) {
                doExerciseTimeArr.add(curTime)
            } else {
                doExerciseTimeArr.clear()
            }
            if (doExerciseTimeArr.size > 2) {//连续答题间隔太短，提示服务器繁忙
                ServerBusyActivity.start(context, 1)
                doExerciseTimeArr.clear()
            }
        }
    }
    /**
     * Empties the timestamp list so the next doExerciseRecord call starts a fresh run.
     */
    fun clearExerciseRecord() {
        doExerciseTimeArr.clear()
    }

    /**
     * Sends the questionID added to the generated base parameters as a fire-and-forget request.
     * The result is ignored, and any exception is caught and dropped, so callers do not learn
     * whether it succeeded.
     */
    fun postEBankExerciseFile(exerciseID: String) {
        val paramMap = NetPkgUtil.generateMap()
        paramMap["questionID"] = exerciseID
        GlobalScope.launch(Dispatchers.Main) {
            try {
                EBankRepository.getInstance().postEBankExerciseFile(paramMap)
            } catch (e: Exception) { }
        }
    }

    /**
     * Shows one guide page with a circular highlight around highLightView, offset by -5 dp
     * converted to pixels. Taps outside the highlight do not close it; the tv_i_know view in the
     * inflated layout dismisses it. With alwaysShow(false), the guide library uses label to show
     * the page only once per label. All listeners are empty.
     */
    fun showExerciseSetNumberGuide(activity: Activity, highLightView: View, label: String) {
        //自定义布局
        val highlightOptions = HighlightOptions.Builder()
                .setOnClickListener {
                }
                .setOnHighlightDrewListener { canvas, rectF ->

                }
                .build()
        val view = GuidePage.newInstance()
                .addHighLightWithOptions(highLightView, HighLight.Shape.CIRCLE, 0, UIUtil.dp2px(activity, -5f), highlightOptions)
                .setEverywhereCancelable(false)
                .setLayoutRes(R.layout.layout_guide_exercise_set_number, R.id.tv_i_know)
                .setOnLayoutInflatedListener { view, controller -> }

        NewbieGuide.with(activity)
                .setLabel(label)
                .alwaysShow(false)
                .addGuidePage(view)
                .setOnGuideChangedListener(object : OnGuideChangedListener {
                    override fun onShowed(controller: Controller) {}
                    override fun onRemoved(controller: Controller) {}
                })
                .show()
    }

    /**
     * Enables JavaScript and exposes jsCallBack to page scripts under the name zenratiaAndroid, so
     * scripts can call its JavascriptInterface methods.
     */
    fun setExerciseWebImgClick(webView: WebView, jsCallBack: AppJsCallback) {
        //设置WebView
        webView.settings.javaScriptEnabled = true
        //设置点击图片的监听、@JavascriptInterface
        webView.addJavascriptInterface(jsCallBack, "zenratiaAndroid")
    }

    //判断答案是否匹配
    fun isEqualsAnswer(list1: ArrayList<String>?, list2: ArrayList<String>?): Boolean {
        // Two null or empty lists match; exactly one empty list, or lists of different sizes, do
        // not.
        if (list1.isNullOrEmpty() && list2.isNullOrEmpty()) return true
        if (list1.isNullOrEmpty() || list2.isNullOrEmpty()) return false
        if (list1.size != list2.size) return false
        // Trims every entry in place, so both caller lists are left trimmed after the call.
        for (i in list1.indices) {
            list1[i] = list1[i].trim()
            list2[i] = list2[i].trim()
        }
        // After trimming, checks membership in both directions and ignores order. [a, b] matches
        // [b, a], but [a, a] and [a, b] fail because b is missing from the first list.
        var flag = list1.any { !list2.contains(it) }
        if (!flag) {
            flag = list2.any { !list1.contains(it) }
        }
        return !flag
    }
}
