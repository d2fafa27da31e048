package com.dallalor.zenratia.ui.kaoshi

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ReqSelectPaperBean
import com.dallalor.zenratia.net.repository.KaoShiRepository
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.kaoshi.card.KaoShiCardSheetActivity
import com.dallalor.zenratia.ui.kaoshi.report.KaoShiPaperReportActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * An exam taken from its index screen — paper intro, timed answering, the answer
 * card, hand-in — and the report with the score the stand-in gave, whose 查看试卷 reviews the paper; a group
 * paper's hand-in first lists its papers.
 */
@RunWith(RobolectricTestRunner::class)
class TakeExamTest {

    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @Before
    fun setUp() {
        // The user has picked the maths paper (what the paper-select screen sends).
        pick("9701", "K801")
    }

    private fun pick(exam: String, keyword: String) {
        val pick = ReqSelectPaperBean().apply { examinationID = exam; paperKeywords = arrayListOf(keyword) }
        assertTrue(runBlocking { KaoShiRepository.getInstance().selectKaoShiPaperV2(pick) }.isSuccess)
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var intent: Intent? = null
        TabTestSupport.waitFor("${cls.simpleName} to start") {
            intent = intent ?: shadowOf(from).nextStartedActivity; intent != null
        }
        assertEquals(cls.name, intent!!.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The exam's picked paper started from the exam's index screen and the paper's intro (both checked by [check]): its answering screen. */
    /** Group paper 9702 (its K803 papers picked), started and showing its first question. */
    private fun startGroupPaper(): KaoShiExerciseMainActivity {
        pick("9702", "K803")
        val exam = startPaper("9702")
        val options = exam.findViewById<RecyclerView>(R.id.rv_answer_option)
        TabTestSupport.waitFor("the first question") { (options.adapter?.itemCount ?: 0) > 0 }
        return exam
    }

    private fun startPaper(examID: String, check: (KaoShiIndexActivity, KaoShiPaperIndexActivity) -> Unit = { _, _ -> }): KaoShiExerciseMainActivity {
        val start = Intent(RuntimeEnvironment.getApplication(), KaoShiIndexActivity::class.java).putExtra("arg", examID)
        val index = Robolectric.buildActivity(KaoShiIndexActivity::class.java, start).setup().get()
        val cards = index.findViewById<RecyclerView>(R.id.recycler_view)
        TabTestSupport.waitFor("the picked paper") { (cards.adapter?.itemCount ?: 0) == 1 }
        TabTestSupport.clickRow(cards, 0, R.id.tv_do_paper)
        val paper = next(index, KaoShiPaperIndexActivity::class.java)
        TabTestSupport.waitFor("the paper info") { text(paper, R.id.tv_start) == "开始考试" }
        check(index, paper)
        paper.findViewById<TextView>(R.id.tv_start).performClick()
        return next(paper, KaoShiExerciseMainActivity::class.java)
    }

    @Test
    fun examAnsweredHandedInAndReported() {
        val exam = startPaper("9701") { index, intro ->
            assertEquals("2027考研全真模考（第一次）", text(index, R.id.tv_kaoshi_name))
            // Not taken yet: no time used.
            assertEquals("考试用时：0分0秒", text(index, R.id.tv_do_time))
            assertEquals("试卷总分：8分,考试总时长：30分钟", text(intro, R.id.tv_score_time))
        }
        val options = exam.findViewById<RecyclerView>(R.id.rv_answer_option)
        TabTestSupport.waitFor("the first question") { exam.curPaperQuestion.ID == "9001" && (options.adapter?.itemCount ?: 0) == 4 }
        // Timed: the countdown runs from the paper's 30 minutes.
        assertEquals("00", text(exam, R.id.tv_timer_hour))
        // 9001 right (option B), then 9002 wrong (option A); a single choice is sent and moves on.
        TabTestSupport.clickRow(options, 1)
        TabTestSupport.waitFor("the second question") { exam.curPaperQuestion.ID == "9002" }
        TabTestSupport.clickRow(options, 0)
        TabTestSupport.waitFor("the third question") { exam.curPaperQuestion.ID == "9003" }

        exam.findViewById<TextView>(R.id.tv_submit_exam).performClick()
        val card = next(exam, KaoShiCardSheetActivity::class.java)
        assertEquals("已做(2)", text(card, R.id.tv_exercise_done))
        card.findViewById<TextView>(R.id.tv_submit).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.dallalor.core.R.id.tv_choose_right).performClick()

        val report = next(card, KaoShiPaperReportActivity::class.java)
        TabTestSupport.waitFor("the report") { text(report, R.id.tv_my_score).isNotEmpty() }
        // One right answer of 2 points on an 8-point paper.
        assertEquals("2", text(report, R.id.tv_my_score))
        assertEquals("8分", text(report, R.id.tv_paper_score))
        // The only hand-in of this paper passes nobody.
        assertEquals("0%", text(report, R.id.tv_surpass_rate))
        assertEquals(1, report.findViewById<RecyclerView>(R.id.recycler_view_report).adapter!!.itemCount)

        // 查看试卷 reviews the handed-in paper: no 交卷 (tapped after the screen's 800 ms guard against double starts).
        Thread.sleep(800)
        report.findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()
        val review = next(report, KaoShiExerciseMainActivity::class.java)
        val reviewed = review.findViewById<RecyclerView>(R.id.rv_answer_option)
        TabTestSupport.waitFor("the paper's first question") { (reviewed.adapter?.itemCount ?: 0) == 4 }
        assertEquals(View.GONE, review.findViewById<View>(R.id.tv_submit_exam).visibility)
    }

    /** A group paper's 交卷 first lists its papers, each with its questions not done named. */
    @Test
    fun aGroupPapersHandInNamesEachPapersQuestionsNotDone() {
        val exam = startGroupPaper()
        exam.findViewById<TextView>(R.id.tv_submit_exam).performClick()
        TabTestSupport.waitFor("the papers' statistics") { ShadowDialog.getLatestDialog() is PaperSubmitConfirmDialog }
        val papers = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_dialog_item)
        TabTestSupport.layOut(papers)
        assertEquals(listOf("未作答4", "未作答2"), (0 until papers.adapter!!.itemCount).map {
            TabTestSupport.rowText(papers.findViewHolderForAdapterPosition(it)!!.itemView.findViewById(R.id.tv_answer_number_notdo))
        })
    }

    /** Switching a group paper's papers (切换试卷) keeps the exam's countdown running: it doesn't start again from the full time. */
    @Test
    fun aGroupPapersCountdownRunsOnAcrossItsPapers() {
        val exam = startGroupPaper()
        fun secondsLeft() = listOf(R.id.tv_timer_hour, R.id.tv_timer_minutes, R.id.tv_timer_seconds).fold(0) { s, id -> s * 60 + text(exam, id).toInt() }
        val before = secondsLeft()
        // A minute of the exam passes, then the user switches to the second paper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        exam.findViewById<View>(R.id.ll_sub_paper_name).performClick()
        val papers = ShadowDialog.getLatestDialog()
        TabTestSupport.clickRow(papers.findViewById(R.id.rv_dialog_item), 1)
        papers.findViewById<TextView>(R.id.tv_choose_ok).performClick()
        TabTestSupport.waitFor("the second paper's first question") { exam.curPaperQuestion.ID == "9007" }
        assertTrue("${before}s left before, ${secondsLeft()}s after", secondsLeft() <= before - 60)
    }
}
