/*
 * Shows the result report for a finished paper. start stores the question list and paper info in
 * companion fields, then launches this screen with the paper in the "arg" extra. initData reads
 * these back, and handleData tallies the answers into the summary views, while an answer-sheet
 * adapter lists the paper structure. The two analysis buttons change that same paper object into
 * review mode and open PaperMainActivity. The shared fields are cleared only when this screen
 * finishes, so each launch has to go through start.
 */
package com.dallalor.zenratia.ui.paper.report

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.paper.main.PaperMainActivity
import com.dallalor.zenratia.ui.paper.sheet.AnswerSheetExamAdapter
import kotlinx.android.synthetic.main.activity_paper_exam_report.*

/**
 * 试卷的答题报告
 */
class PaperExamReportActivity : AppBaseActivity() {

    // Read from the intent in initData; gotoAnalysis later changes its doType, errorAnalyze and
    // exerciseIDs before passing it on.
    lateinit var paper: PaperMainBean

    // These tallies are filled once by handleData and read again by gotoAnalysis to decide whether
    // there is anything to review.
    var correctCount: Int = 0
    var errorCount: Int = 0
    var notDoneCount: Int = 0
    var unknownCount: Int = 0
    var allCount: Int = 0
    // Sum of the per-item scores of correct objective questions, added only when paperTypeTextMold
    // is "paper".
    var score: Double = 0.0

    override fun getLayoutResId(): Int {
        return R.layout.activity_paper_exam_report
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun initData() {
        super.initData()
        // With no list there is nothing to report, e.g. after the app's process was recreated, so
        // the screen closes itself.
        if (sPaperArrList == null) {
            finish()
            return
        }
        // The extra must be present, because the non-null assertion throws if the screen was
        // opened without "arg".
        paper = intent.getParcelableExtra<PaperMainBean>("arg")!!
        handleData()

        val adapter = AnswerSheetExamAdapter(paper.doType, sPaperInfo?.paperTypeTextMold, null)
        adapter.data = sPaperInfo!!.structure
        recycler_view.adapter = adapter

        // Only the exact value "paper" gets the points display; any other value, including null,
        // shows a correct-rate percentage.
        if (sPaperInfo?.paperTypeTextMold == "paper") {
            tv_score_unit.text = "分"
            tv_score_desc.text = "得分"
        } else {
            tv_score_unit.text = "%"
            tv_score_desc.text = "正确率"
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        iv_back.setOnClickListener(this)
        tv_err_analysis.setOnClickListener(this)
        tv_all_analysis.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            iv_back.id -> {
                onBackPressed()
            }
            tv_err_analysis.id -> {
                //查看错误解析
                gotoAnalysis(true)
            }
            tv_all_analysis.id -> {
                //查看全部解析
                gotoAnalysis(false)
            }
        }
    }

    private fun handleData() {
        // This total also counts unanswered items, so the percentage below is taken over the whole
        // paper and not just the answered part.
        allCount = sPaperArrList!!.size
        val builder = StringBuilder()
        if (sPaperArrList != null) {
            for (examinationItemBean in sPaperArrList!!) {
                if (examinationItemBean.answer == null) {
                    notDoneCount++
                } else {
                    if (examinationItemBean.isObjective()) {
                        // Status 0 counts as wrong and 1 as correct; any other status falls into
                        // no tally, so the four counts can add up to less than allCount.
                        when (examinationItemBean.answer.answerStatus) {
                            0 -> {
                                errorCount++
                            }
                            1 -> {
                                if (sPaperInfo?.paperTypeTextMold == "paper") {
                                    if (examinationItemBean.score != null && examinationItemBean.score.isNotEmpty()) {
                                        score += examinationItemBean.score.toDouble()
                                    }
                                }
                                correctCount++
                            }
                        }
                    } else {
                        // A subjective item with neither text nor images is treated as undone;
                        // otherwise it is counted separately, because it is not graded here.
                        if ((examinationItemBean.answer.answer2.isNullOrEmpty()
                                    && (examinationItemBean.answer.imgs == null || examinationItemBean.answer.imgs.isEmpty()))
                        ) {
                            notDoneCount++
                        } else {
                            unknownCount++
                        }
                    }
                }
            }
        }
        builder.setLength(0)
        builder.append("正确(").append(correctCount).append(")")
        tv_correct_count.text = builder.toString()

        builder.setLength(0)
        builder.append("错误(").append(errorCount).append(")")
        tv_error_count.text = builder.toString()

        builder.setLength(0)
        builder.append("未做(").append(notDoneCount).append(")")
        tv_not_done_count.text = builder.toString()

        builder.setLength(0)
        builder.append("主观题(").append(unknownCount).append(")")
        tv_unknown_count.text = builder.toString()
        builder.setLength(0)

        if (sPaperInfo?.paperTypeTextMold == "paper") {
            // toInt truncates the sum, so 87.5 points is shown as 87.
            tv_score.text = score.toInt().toString()
            builder.setLength(0)
            builder.append("总分: ").append(sPaperInfo?.score)
            tv_score_total.text = builder.toString()
        } else {
            // This check also catches an empty list (0 == 0), so the division below never runs
            // with allCount at 0. For example, 7 correct out of 8 gives 87.5.
            if (correctCount == allCount) {
                tv_score.text = "100"
            } else {
                tv_score.text =
                    StringUtil.formatNumber(correctCount * 1.0 / allCount * 100, 1)
            }
            // Answered means anything not undone, so ungraded subjective answers count as
            // answered.
            builder.append("已答").append(allCount - notDoneCount).append("题，共").append(allCount).append("题")
            tv_score_total.text = builder.toString()
        }
        builder.setLength(0)

        if (sPaperInfo?.paperTypeTextMold == "paper") {
            if (sPaperInfo?.score == null || sPaperInfo?.score?.isEmpty() == true) {
                ll_top_info.visibility = View.GONE
            } else {
                ll_top_info.visibility = View.VISIBLE
                // An all-correct paper shows 100% directly. Otherwise the rate is earned points
                // over the paper's total score, for example 45 of 60 gives 75.0%.
                if (correctCount == allCount) {
                    tv_ex_rate.text = "正确率：100%"
                } else {
                    val percent = score / sPaperInfo?.score!!.toDouble()
                    builder.append("正确率：")
                        .append(StringUtil.formatNumber(percent * 100, 1))
                        .append("%")
                    tv_ex_rate.text = builder.toString()
                }
            }
        } else {
            tv_ex_rate.visibility = View.GONE
        }
    }

    private fun gotoAnalysis(isErr: Boolean) {
        // The screen shows a toast instead of opening analysis when nothing was answered. For the
        // wrong-only view, it also does so when everything is correct or no objective item was
        // marked wrong.
        if (notDoneCount == allCount) {
            ToastUtil.showToastShort("你还没有做题呢~")
            return
        }
        if (isErr) {
            if (correctCount == allCount) {
                ToastUtil.showToastShort("恭喜您，全做对啦！")
                return
            }
            if (errorCount == 0) {
                ToastUtil.showToastShort("恭喜您，没有错题!")
                return
            }
        }

        // doType 1 and errorAnalyze put PaperMainActivity into review mode. Only the wrong-only
        // view rebuilds exerciseIDs; the full view leaves whatever the field already held.
        paper.doType = 1
        paper.errorAnalyze = if (isErr) 1 else 0
        if (paper.errorAnalyze == 1) {
            paper.exerciseIDs = ArrayList()
            if (sPaperArrList != null) {
                for (examinationItemBean in sPaperArrList!!) {
                    // Only objective items with answerStatus 0 are collected, matching how
                    // errorCount was counted.
                    if (examinationItemBean.answer == null
                        || !examinationItemBean.isObjective() || examinationItemBean.answer.answerStatus != 0
                    ) {
                        continue
                    }
                    paper.exerciseIDs?.add(examinationItemBean.ID)
                }
            }
        }

        PaperMainActivity.start(mThis, paper)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Redraws the answer sheet so its items are laid out again for the new configuration.
        recycler_view.adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is only being recreated, so the shared list
        // survives that case and is cleared only when the user actually leaves.
        if (isFinishing) {
            sPaperArrList = null
            sPaperInfo = null
        }
    }

    companion object {
        var sPaperInfo: PaperQuestionInfo? = null
        var sPaperArrList: ArrayList<ExerciseItemBean>? = null

        /**
         * The companion fields are set before the intent is sent, because initData reads them
         * instead of intent extras; the previous values are simply replaced.
         */
        fun start(context: Context, paper: PaperMainBean, paperArrList: ArrayList<ExerciseItemBean>?, paperInfo: PaperQuestionInfo) {
            sPaperArrList = paperArrList
            sPaperInfo = paperInfo
            val intent = Intent(context, PaperExamReportActivity::class.java)
            intent.putExtra("arg", paper)
            context.startActivity(intent)
        }
    }


}
