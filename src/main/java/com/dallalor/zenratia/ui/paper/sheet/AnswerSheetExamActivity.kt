/*
 * Shows a paper's answer sheet: its questions grouped by structure, with counts per answer state,
 * and lets the user jump to a question or submit the paper. start() stores the question list and
 * structure in companion statics and passes only the paper and position as extras, so it must run
 * before the activity. initData reads the extras, tallies the counts in handleData, then feeds the
 * structure groups to AnswerSheetExamAdapter. Tapping a question posts its index in sPaperArrList
 * over EventBus and closes the sheet. A successful submit posts the list, sets doType to 1 and
 * opens the report.
 */
package com.dallalor.zenratia.ui.paper.sheet

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.paper.report.PaperExamReportActivity
import com.dallalor.zenratia.viewmodel.PaperViewModel

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 试卷答题卡
 */
class AnswerSheetExamActivity: AppBaseActivity() {

    /**
     * onDestroy clears sPaperArrList and sDoPaperTime, but only when the activity is finishing.
     */
    companion object {
        // 试卷做题时长
        var sDoPaperTime = 0

        var sPaperArrList: java.util.ArrayList<ExerciseItemBean>? = null

        var sQuestionInfo: PaperQuestionInfo? = null

        /**
         * @param curIndex 当前做题的位置
         */
        fun start(context: Context, paper: PaperMainBean, curIndex: Int, paperArrList: java.util.ArrayList<ExerciseItemBean>?, questionInfo: PaperQuestionInfo?) {
            // A null or empty list starts nothing and leaves the statics as they were.
            if (paperArrList.isNullOrEmpty()) {
                return
            }
            sPaperArrList = paperArrList
            // 没有传入试卷结构时，构建 sQuestionInfo 数据
            if (questionInfo == null) {
                // With no structure given, every question goes into a single group with mold
                // "exercise", so the adapter hides the group title.
                sQuestionInfo = PaperQuestionInfo()
                sQuestionInfo?.paperTypeTextMold = "exercise"
                sQuestionInfo?.structure = ArrayList()
                val structureInfo = PaperQuestionInfo.StructureInfo()
                structureInfo.questions = paperArrList
                sQuestionInfo?.structure?.add(structureInfo)
            } else {
                sQuestionInfo = questionInfo
            }
            val intent = Intent(context, AnswerSheetExamActivity::class.java).apply {
                putExtra("arg", paper)
                putExtra("arg1", curIndex)
            }
            context.startActivity(intent)
        }
    }

    private val paperViewModel by lazy {
        ViewModelProvider(this).get(PaperViewModel::class.java)
    }

    // 当前试卷题目状态 0：做题、1：统计
    lateinit var paper: PaperMainBean

    // 当前做题的位置
    var curIndex = 0

    var correctCount = 0
    var errorCount = 0
    var notDoneCount = 0
    var unknownCount = 0
    var allCount = 0
    var isObserver = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_answer_sheet_exam
    }

    override fun initData() {
        super.initData()
        // The !! makes the "arg" extra required; start() always puts it.
        paper = intent?.getParcelableExtra<PaperMainBean>("arg")!!
        curIndex = intent?.getIntExtra("arg1", 0) ?: 0
        // handleData fills the counters that bindEvent later reads to decide whether to show the
        // submit button.
        handleData()
        when (paper.doType) {
            0, 1 -> {
                // doType 0 shows the done and undone counts; doType 1 shows the per-status counts
                // and the tips. Any other value hides all three.
                if (paper.doType == 0) {
                    // 做题
                    findViewById<LinearLayout>(R.id.ll_examing_count).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_statistics_count).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
                } else {
                    // 统计
                    findViewById<LinearLayout>(R.id.ll_statistics_count).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_examing_count).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                }
            }
            else -> {
                findViewById<LinearLayout>(R.id.ll_examing_count).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_statistics_count).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
            }
        }
        // 数据
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // indexOf compares with equals and yields -1 when the tapped item is not in sPaperArrList.
        val adapter = AnswerSheetExamAdapter(paper.doType, sQuestionInfo?.paperTypeTextMold) {
            // 通知跳转到所选题目并关闭当前页面
            sPaperArrList.run {
                if (!sPaperArrList.isNullOrEmpty()) {
                    EventBus.getDefault().post(EventEntity("answer_sheet_position", sPaperArrList!!.indexOf(it)))
                }
            }
            finish()
        }
        // start() always sets sQuestionInfo before launching, which this !! relies on.
        adapter.data = sQuestionInfo!!.structure
        recyclerView.adapter = adapter
    }

    override fun bindEvent() {
        super.bindEvent()
        // Submit appears only while answering and after at least one question is answered. For
        // example, 20 questions with 20 undone hides it.
        if (paper.doType == 0 && allCount != notDoneCount) {
            findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                if (NetworkUtil.isNetworkAvailable()) {
                    // The observers are attached before the request is sent. isObserver keeps
                    // repeated taps from registering them twice.
                    netDataObserver()
                    showProgressDialog()
                    paperViewModel.submitPaper(paper.paperFlowID)
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
        }
    }

    private fun netDataObserver() {
        if (isObserver) {
            return
        }
        isObserver = true
        paperViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
        })
        paperViewModel.finishPaperLiveData.observe(this, Observer {
            dismissProgressDialog()
            EventBus.getDefault().post(EventEntity("answer_sheet_finish_paper", sPaperArrList))
            // The paper handed to the report now carries doType 1 (statistics).
            paper.doType = 1
            if (sQuestionInfo != null) {
                PaperExamReportActivity.start(mThis, paper, sPaperArrList, sQuestionInfo!!)
            }
            finish()
        })
    }

    /**
     * Every question lands in at most one counter. Objective answers count by answerStatus (0
     * wrong, 1 correct, other values nowhere). A missing answer, or a subjective one with neither
     * text nor images, counts as undone; other subjective answers count as unknown. The counters
     * are fields and are not reset here.
     */
    private fun handleData() {
        if (sPaperArrList.isNullOrEmpty()) {
            return
        }
        allCount = sPaperArrList!!.size
        val stringBuilder = StringBuilder()
        sPaperArrList?.forEach {
            if (it.answer != null) {
                if (it.isObjective()) {
                    // 客观题
                    when (it.answer.answerStatus) {
                        0 -> {
                            // 错误
                            errorCount ++
                        }
                        1 -> {
                            // 正确
                            correctCount ++
                        }
                    }
                } else {
                    // 主观操作题
                    if (it.answer.answer2.isNullOrEmpty() && it.answer.imgs.isNullOrEmpty()) {
                        // 无作答内容
                        notDoneCount ++
                    } else {
                        // For example, 10 questions with 6 correct, 2 wrong, 1 missing and 1
                        // subjective answer with images give notDone 1, unknown 1 and done 9.
                        unknownCount ++
                    }
                }
            } else {
                // 没做
                notDoneCount ++
            }
        }
        // 答题状态
        stringBuilder.setLength(0)
        stringBuilder.append("正确").append("(").append(correctCount).append(")")
        findViewById<TextView>(R.id.tv_correct_count).text = stringBuilder.toString()
        stringBuilder.setLength(0)
        stringBuilder.append("错误").append("(").append(errorCount).append(")")
        findViewById<TextView>(R.id.tv_error_count).text = stringBuilder.toString()
        stringBuilder.setLength(0)
        stringBuilder.append("未做").append("(").append(notDoneCount).append(")")
        findViewById<TextView>(R.id.tv_not_done_count).text = stringBuilder.toString()
        // The same undone text fills both the statistics row and the answering row.
        findViewById<TextView>(R.id.tv_examing_not_done).text = stringBuilder.toString()
        stringBuilder.setLength(0)
        stringBuilder.append("主观题").append("(").append(unknownCount).append(")")
        findViewById<TextView>(R.id.tv_unknown_count).text = stringBuilder.toString()
        // 做题状态
        stringBuilder.setLength(0)
        // Done is the total minus undone, so objective answers with a status other than 0 or 1
        // still count as done.
        stringBuilder.append("已做").append("(").append(allCount - notDoneCount).append(")")
        findViewById<TextView>(R.id.tv_examing_done).text = stringBuilder.toString()
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is destroyed only to be recreated, so the shared
        // data stays for the new instance.
        if (isFinishing) {
            sPaperArrList = null
            sDoPaperTime = 0
        }
    }

    /**
     * A successful submission reported by another screen also closes the sheet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when(event.key) {
            "entrance_exam_submit_success" -> {
                dismissProgressDialog()
                finish()
            }
        }
    }

    /**
     * Rebinding every group makes AnswerSheetExamAdapter recompute its column count from the new
     * screen width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig);
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = recyclerView.adapter
        adapter?.notifyDataSetChanged()
    }
}
