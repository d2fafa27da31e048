/*
 * Builds a score report for a finished paper. start() puts the question list in a shared companion
 * field, and initData reads that field back instead of reading it from the Intent. handleData
 * counts each question as correct, wrong, not done or unknown, then fills the labels, the accuracy
 * rate and the time elapsed since the paper was opened, and the questions are drawn as a
 * six-column grid. The two analysis buttons check those counts first and then reopen
 * PaperMainActivity with review flags set. The shared list is cleared only when the activity
 * really finishes.
 */
package com.dallalor.zenratia.ui.paper.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PaperQuestionItemBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.paper.main.PaperMainActivity
import com.dallalor.zenratia.ui.paper.sheet.AnswerSheetAdapter

import kotlinx.android.synthetic.main.activity_paper_report.*

import java.text.DecimalFormat

/**
 * 答题报告
 */
class PaperReportActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Written by start() before the activity launches and read in initData. It is nulled in
         * onDestroy only when the activity is finishing, so a recreated activity still finds it.
         */
        var sPaperArrList: ArrayList<PaperQuestionItemBean>? = null

        /**
         * paperArrList may be null. In that case the activity still launches but closes itself in
         * initData.
         */
        fun start(context: Context, paper: PaperMainBean, paperArrList: ArrayList<PaperQuestionItemBean>?) {
            sPaperArrList = paperArrList
            val intent = Intent(context, PaperReportActivity::class.java)
            intent.putExtra("arg", paper)
            context.startActivity(intent)
        }

    }

    lateinit var paper: PaperMainBean

    /**
     * These are filled once by handleData and read again by gotoAnalysis to decide whether
     * analysis can open.
     */
    var correctCount = 0
    var errorCount = 0
    var notDoneCount = 0
    var unknownCount = 0
    var allCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        //覆盖父级
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_paper_report
    }

    override fun initData() {
        super.initData()
        // This guard covers a list that was never set or has already been cleared. Finishing here
        // avoids a crash at the !! below.
        if (sPaperArrList == null) {
            finish()
            return
        }
        // The paper extra is required, and a missing one throws here.
        paper = intent.getParcelableExtra("arg")!!
        handleData()
        recycler_view.layoutManager = GridLayoutManager(mThis, 6)
        // The constructor is passed 0, while AnswerSheetActivity passes paper.doType.
        val mAdapter = AnswerSheetAdapter(0)
        mAdapter.data = sPaperArrList!!
        recycler_view.adapter = mAdapter
    }

    override fun bindEvent() {
        super.bindEvent()
        iv_back.setOnClickListener(this)
        tv_err_analysis.setOnClickListener(this)
        tv_all_analysis.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //返回键
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.tv_err_analysis -> {
                gotoAnalysis(true)
            }
            R.id.tv_all_analysis -> {
                gotoAnalysis(false)
            }
        }
    }

    private fun handleData() {
        val list = sPaperArrList!!
        allCount = list.size
        val strBuff = StringBuilder()
        // A question counts by answerStatus only when userAnswer is non-empty. For example,
        // userAnswer "" with answerStatus "1" counts as not done. Any status other than "0" or "1"
        // counts as unknown, so the four counts always add up to allCount.
        for (bean: PaperQuestionItemBean in list) {
            //answerStatus：0(错误),1(正确),2(未知)
            val answerStatus = bean.userAnswer
            if (answerStatus != null && answerStatus.isNotEmpty()) {
                when (bean.answerStatus) {
                    "0" -> {
                        errorCount++
                    }
                    "1" -> {
                        correctCount++
                    }
                    "2" -> {
                        unknownCount++
                    }
                    else -> {
                        unknownCount++
                    }
                }
            } else {
                notDoneCount++
            }
        }
        strBuff.setLength(0)
        strBuff.append("正确(")
        strBuff.append(correctCount)
        strBuff.append(")")
        findViewById<TextView>(R.id.tv_correct_count).text = strBuff.toString()
        strBuff.setLength(0)
        strBuff.append("错误(")
        strBuff.append(errorCount)
        strBuff.append(")")
        findViewById<TextView>(R.id.tv_error_count).text = strBuff.toString()
        strBuff.setLength(0)
        strBuff.append("未做(")
        strBuff.append(notDoneCount)
        strBuff.append(")")
        findViewById<TextView>(R.id.tv_not_done_count).text = strBuff.toString()
        strBuff.setLength(0)
        strBuff.append("未知(")
        strBuff.append(unknownCount)
        strBuff.append(")")
        findViewById<TextView>(R.id.tv_unknown_count).text = strBuff.toString()

        findViewById<TextView>(R.id.tv_correct_ex_count).text = correctCount.toString()
        strBuff.setLength(0)
        strBuff.append("已答")
        // Answered means allCount minus notDoneCount. For example, 10 questions with 3 blank give
        // "已答7题，共10题".
        strBuff.append(allCount - notDoneCount)
        strBuff.append("题，共")
        strBuff.append(allCount)
        strBuff.append("题")
        findViewById<TextView>(R.id.tv_ex_count).text = strBuff.toString()
        strBuff.setLength(0)
        // This check also catches an empty list (0 == 0), which shows 100% instead of dividing by
        // zero. Otherwise the rate is correctCount / allCount * 100 to one decimal, so 7 of 9
        // gives 77.77… before formatting.
        if (correctCount == allCount) {
            findViewById<TextView>(R.id.tv_ex_rate).text = "正确率：100%"
        } else {
            strBuff.append("正确率：")
            strBuff.append(StringUtil.formatNumber(correctCount * 1.0 / allCount * 100, 1))
            strBuff.append("%")
            findViewById<TextView>(R.id.tv_ex_rate).text = strBuff.toString()
        }
        // Elapsed time runs from the paper's open time to now, not to submission. A start time
        // later than now shows "用时：未知".
        val startTimeStamp = TimeUtil.date2TimeStamp(paper.paperOpenTime, "yyyy-MM-dd HH:mm:ss")
        val endTimeStamp = System.currentTimeMillis()
        if (endTimeStamp < startTimeStamp) {
            findViewById<TextView>(R.id.tv_time).text = "用时：未知"
        } else {
            // The day count appears only when it is above zero, and the rest is zero-padded. For
            // example, day 1, hour 2, minutes 5, seconds 9 gives "用时：1天 02:05:09".
            val bean = TimeUtil.getTimeInfo(endTimeStamp - startTimeStamp)
            strBuff.setLength(0)
            strBuff.append("用时：")
            val df = DecimalFormat("00")
            if (bean.day > 0) {
                strBuff.append(bean.day)
                strBuff.append("天 ")
            }
            strBuff.append(df.format(bean.hour))
                .append(":").append(df.format(bean.minutes))
                .append(":").append(df.format(bean.seconds))
            findViewById<TextView>(R.id.tv_time).text = strBuff.toString()
        }
    }

    private fun gotoAnalysis(isErr: Boolean) {
        // The all-blank check comes first, so both buttons show it on an untouched paper. For the
        // wrong-only view, a paper whose answers are all correct or unknown also stops at
        // errorCount == 0.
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
        //跳转答案解析
        paper.doType = 1
        if (isErr) {
            paper.errorAnalyze = 1
        } else {
            paper.errorAnalyze = 0
        }
        PaperMainActivity.start(mThis, paper)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The list is cleared only on a real finish; a configuration change keeps it for the
        // recreated activity.
        if (isFinishing) sPaperArrList = null
    }
}
