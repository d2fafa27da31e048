/*
 * Shows an answer sheet for a paper as a six-column grid with the current question marked. Like
 * the report screen, start() keeps the question list in a companion field and sends the paper and
 * current index in the Intent. It launches nothing for a null or empty list. Tapping a cell posts
 * its position over EventBus and closes the sheet. The submit button, shown only under the
 * conditions in bindEvent, calls updatePaperStatus. When finishPaperLiveData emits, the list is
 * broadcast and handed to PaperReportActivity, and this sheet closes.
 */
package com.dallalor.zenratia.ui.paper.sheet

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PaperQuestionItemBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.paper.report.PaperReportActivity
import com.dallalor.zenratia.viewmodel.PaperViewModel

import kotlinx.android.synthetic.main.activity_answer_sheet.*

import org.greenrobot.eventbus.EventBus

/**
 * 答题卡
 */
class AnswerSheetActivity : BaseActivity() {

    /**
     * Created on first use and scoped to this activity through ViewModelProvider.
     */
    private val paperViewModel: PaperViewModel by lazy {
        ViewModelProvider(this).get(PaperViewModel::class.java)
    }

    lateinit var paper: PaperMainBean
    var curIndex: Int = 0

    var correctCount = 0
    var errorCount = 0
    var notDoneCount = 0
    var unknownCount = 0
    var allCount = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_answer_sheet
    }

    companion object {

        /**
         * Because start() rejects null or empty lists, the !! in initData holds unless the field
         * was cleared by an earlier finishing instance.
         */
        var sPaperArrList: ArrayList<PaperQuestionItemBean>? = null

        fun start(
            context: Context,
            paper: PaperMainBean,
            curIndex: Int,
            paperArrList: ArrayList<PaperQuestionItemBean>?
        ) {
            if (paperArrList == null || paperArrList.isEmpty()) return
            sPaperArrList = paperArrList
            val intent = Intent(context, AnswerSheetActivity::class.java)
            intent.putExtra("arg", paper)
            intent.putExtra("arg1", curIndex)
            context.startActivity(intent)
        }

    }

    override fun initData() {
        super.initData()
        paper = intent.getParcelableExtra("arg")!!
        curIndex = intent.getIntExtra("arg1", 0)
        handleData()
        recycler_view.layoutManager = GridLayoutManager(mThis, 6)
        // doType goes to the adapter and also decides below whether the statistics row shows: it
        // shows for 0 or 1 and is hidden otherwise.
        val mAdapter = AnswerSheetAdapter(paper.doType)
        mAdapter.curIndex = curIndex
        mAdapter.data = sPaperArrList!!
        recycler_view.adapter = mAdapter
        //注册条目点击事件
        mAdapter.setOnItemClickListener { _, _, position ->
            clickItem(position)
        }
        if (paper.doType == 0 || paper.doType == 1) {
            ll_statistics_count.visibility = View.VISIBLE
        } else {
            ll_statistics_count.visibility = View.GONE
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        //交卷
        if (paper.doType == 0 && allCount != notDoneCount && paper.isExperience == 0) {
            tv_submit.visibility = View.VISIBLE
            tv_submit.setOnClickListener {
                // Observers are attached before the request is sent. The isObserver flag keeps
                // repeated taps from adding them again.
                netDataObserver()
                paperViewModel.updatePaperStatus(
                    paper.prodID!!,
                    paper.studyPaperID!!,
                    "学习完成",
                    paper.prodWorkID
                )
            }
        } else {
            tv_submit.visibility = View.GONE
        }
    }

    var isObserver = false

    private fun netDataObserver() {
        if (isObserver) return
        isObserver = true
        paperViewModel.errorLiveData.observe(this) {
        }
        paperViewModel.finishPaperLiveData.observe(this) {
            // Other subscribers get the same list instance that the report screen receives next.
            // finish() then closes the sheet; onDestroy nulls only this class's field, so the
            // report's field keeps the list.
            EventBus.getDefault()
                .post(EventEntity("answer_sheet_finish_paper", sPaperArrList))
            //跳转答题报告
            PaperReportActivity.start(mThis, paper, sPaperArrList)
            finish()
        }
    }

    private fun handleData() {
        val list = sPaperArrList
        // With no list, all counts stay 0, which hides submit in bindEvent.
        if (list == null || list.isEmpty()) return
        allCount = list.size
        val strBuff = StringBuilder()
        // Questions are counted the same way as in PaperReportActivity.handleData: an empty
        // userAnswer means not done, and any status besides "0" or "1" counts as unknown.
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
        tv_correct_count.text = strBuff.toString()
        strBuff.setLength(0)
        strBuff.append("错误(")
        strBuff.append(errorCount)
        strBuff.append(")")
        tv_error_count.text = strBuff.toString()
        strBuff.setLength(0)
        strBuff.append("未做(")
        strBuff.append(notDoneCount)
        strBuff.append(")")
        tv_not_done_count.text = strBuff.toString()
        strBuff.setLength(0)
        strBuff.append("未知(")
        strBuff.append(unknownCount)
        strBuff.append(")")
        tv_unknown_count.text = strBuff.toString()
    }

    private fun clickItem(position: Int) {
        // The tapped position is sent to EventBus subscribers and the sheet closes, so the choice
        // is acted on outside this screen.
        EventBus.getDefault().post(EventEntity("answer_sheet_position", position))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The list is cleared only on a real finish, so a recreated sheet can still read it.
        if (isFinishing) sPaperArrList = null
    }
}
