package com.dallalor.zenratia.ui.paper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.FragmentHostActivity
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.loadUserInfo
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.paper.main.ExerciseFeedbackActivity
import com.dallalor.zenratia.ui.paper.main.PaperMainActivity
import com.dallalor.zenratia.ui.paper.report.PaperExamReportActivity
import com.dallalor.zenratia.ui.paper.sheet.AnswerSheetExamActivity
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A bought course's paper, opened from its study catalog, answered, handed in on the answer sheet and reported. */
@RunWith(RobolectricTestRunner::class)
class CoursePaperTest {

    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @Before
    fun setUp() {
        loadUserInfo()
        SharePreferencesUtil.saveInteger("agree_protocol", 1)
        StudyCatalogActivity.activeVideo = null
        // The paper screen ignores a start within 800 ms of the last one (of any test in this JVM).
        Thread.sleep(800)
    }

    /** The intent that opened the last screen next() built. */
    private var lastIntent: Intent? = null

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var intent: Intent? = null
        waitFor("${cls.simpleName} to start") { intent = intent ?: shadowOf(from).nextStartedActivity; intent != null }
        assertEquals(cls.name, intent!!.component!!.className)
        lastIntent = intent
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Starts the paper from its intro's first button; the first paper screen asks for the mode (practice). */
    private fun startPaper(intro: PaperIndexActivity, label: String): PaperMainActivity {
        waitFor("the paper's status") { text(intro, R.id.tv_btn_1) == label && intro.isGetPaperFlow }
        intro.findViewById<View>(R.id.tv_btn_1).performClick()
        return next(intro, PaperMainActivity::class.java)
    }

    private fun chooseMode(paper: PaperMainActivity, count: Int): RecyclerView {
        ShadowDialog.getLatestDialog().findViewById<View>(com.dallalor.core.R.id.tv_choose_left).performClick()
        waitFor("the paper's questions") { paper.mPaperArrList?.size == count && paper.curIndex >= 0 }
        return paper.findViewById(R.id.rv_answer_option)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The paper's intro screen, opened from the catalog's paper tab of the bought maths course. */
    private fun openPaperIntro(): PaperIndexActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE)
        val info = ProdStudyInfo().apply { prodID = "1001"; specID = "10011" }
        val catalog = Robolectric.buildActivity(StudyCatalogActivity::class.java, Intent().putExtra("arg", info)).setup().get()
        waitFor("the catalog") { catalog.catalogFragment.tabs?.size == 4 }
        val strip = catalog.findViewById<ViewGroup>(R.id.psts_study_catalog).getChildAt(0) as ViewGroup
        strip.getChildAt(2).performClick()
        val groups = catalog.catalogFragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the paper tab") { (groups.adapter?.itemCount ?: 0) == 1 }
        clickRow(groups, 0)
        val rows = groups.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rv_catalog)
        clickRow(rows, 0)
        return next(catalog, PaperIndexActivity::class.java)
    }

    @Test
    fun paperFromTheCatalogIsAnsweredHandedInAndReported() {
        val intro = openPaperIntro()
        assertEquals("第一阶段测试", text(intro, R.id.tv_paper_name))
        val paper = startPaper(intro, "开始做题")
        assertEquals("试卷简介：共4题，满分8分", text(intro, R.id.tv_paper_desc))
        // First run: the practice mode is chosen in the dialog.
        val options = chooseMode(paper, 4)
        assertEquals("1/4", text(paper, R.id.tv_datika))
        // The question column spans the window.
        assertEquals(paper.window.decorView.width, paper.findViewById<View>(R.id.paper_move_pager).width)
        // 9001 right (B), 9002 wrong (A): a single choice is sent and moves on.
        clickRow(options, 1)
        waitFor("the second question") { paper.curPaperQuestion.ID == "9002" }
        clickRow(options, 0)
        waitFor("the third question") { paper.curPaperQuestion.ID == "9003" }
        // 9003 (multiple choice) right with A and C.
        clickRow(options, 0)
        clickRow(options, 2)
        paper.findViewById<View>(R.id.tv_next).performClick()
        waitFor("the last question") { paper.curPaperQuestion.ID == "9004" }
        // The last question left open: its next step is the answer sheet.
        paper.findViewById<View>(R.id.tv_next).performClick()

        val sheet = next(paper, AnswerSheetExamActivity::class.java)
        assertEquals("已做(3)", text(sheet, R.id.tv_examing_done))
        assertEquals("未做(1)", text(sheet, R.id.tv_examing_not_done))
        sheet.findViewById<View>(R.id.tv_submit).performClick()

        val report = next(sheet, PaperExamReportActivity::class.java)
        assertEquals("正确(2)", text(report, R.id.tv_correct_count))
        assertEquals("错误(1)", text(report, R.id.tv_error_count))
        assertEquals("未做(1)", text(report, R.id.tv_not_done_count))
        // Not a test paper: the figure is the share of right answers.
        assertEquals("50.0", text(report, R.id.tv_score))
        assertEquals("正确率", text(report, R.id.tv_score_desc))
        assertEquals("已答3题，共4题", text(report, R.id.tv_score_total))

        // The wrong answers' parse: only 9002, with the answer given.
        Thread.sleep(800)
        report.findViewById<View>(R.id.tv_err_analysis).performClick()
        val parse = next(report, PaperMainActivity::class.java)
        waitFor("the wrong question") { parse.curIndex >= 0 }
        assertEquals("查看解析", text(parse, R.id.tv_act_title))
        assertEquals(listOf("9002"), parse.mPaperArrList!!.map { it.ID })
        assertEquals(0, parse.curPaperQuestion.answer.answerStatus)
    }

    @Test
    fun paperLeftMidwayContinuesAtTheQuestionLeftWithItsAnswers() {
        val intro = openPaperIntro()
        val introIntent = lastIntent
        val paper = startPaper(intro, "开始做题")
        val options = chooseMode(paper, 4)
        clickRow(options, 1)
        waitFor("the second question") { paper.curPaperQuestion.ID == "9002" }
        // Leaving asks first; confirmed, the place is kept.
        paper.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(com.dallalor.core.R.id.tv_choose_right).performClick()

        val again = Robolectric.buildActivity(PaperIndexActivity::class.java, introIntent).setup().get()
        waitFor("the left paper's status") { text(again, R.id.tv_btn_1) == "继续答题" }
        assertEquals("重新开始", text(again, R.id.tv_btn_2))
        Thread.sleep(800)
        again.findViewById<View>(R.id.tv_btn_1).performClick()
        val resumed = next(again, PaperMainActivity::class.java)
        waitFor("the paper's questions") { resumed.curIndex >= 0 }
        // Back at the question left, the first one answered (right) as before.
        assertEquals("9002", resumed.curPaperQuestion.ID)
        assertEquals(1, resumed.mPaperArrList!![0].answer.answerStatus)
        assertEquals("2/4", text(resumed, R.id.tv_datika))
    }

    /** A test paper (mold "paper"): right objective answers score their points, a written answer waits for marking. */
    @Test
    fun testPaperReportsPointsAndTheIntroShowsTheScoreAfterwards() {
        val host = Robolectric.buildActivity(FragmentHostActivity::class.java).setup().get()
        val params = PaperIndexParams().apply { paperID = "802"; paperName = "政治模拟卷"; prodID = "1001"; prodSpecsDetailID = "10011"; isBuy = 1 }
        PaperIndexActivity.start(host, params)
        val start = shadowOf(host).nextStartedActivity
        val intro = Robolectric.buildActivity(PaperIndexActivity::class.java, start).setup().get()
        val paper = startPaper(intro, "开始做题")
        val options = chooseMode(paper, 2)
        val saved = BackendStandIn.store.objs("answers").size
        clickRow(options, 0)
        // The choice's answer goes out on its own request: the hand-in scores what is saved.
        waitFor("the written question and the choice's answer") { paper.curPaperQuestion.ID == "9008" && BackendStandIn.store.objs("answers").size > saved }
        paper.findViewById<EditText>(R.id.et_answer).setText("实践是认识的来源")
        paper.findViewById<View>(R.id.tv_next).performClick()

        val sheet = next(paper, AnswerSheetExamActivity::class.java)
        assertEquals("已做(2)", text(sheet, R.id.tv_examing_done))
        sheet.findViewById<View>(R.id.tv_submit).performClick()
        val report = next(sheet, PaperExamReportActivity::class.java)
        assertEquals("得分", text(report, R.id.tv_score_desc))
        assertEquals("2", text(report, R.id.tv_score))
        assertEquals("总分: 12", text(report, R.id.tv_score_total))
        // 2 of 12 points.
        assertEquals("正确率：16.7%", text(report, R.id.tv_ex_rate))
        assertEquals("主观题(1)", text(report, R.id.tv_unknown_count))

        // Handed in: the intro shows the score and offers a new start or the parse.
        val done = Robolectric.buildActivity(PaperIndexActivity::class.java, start).setup().get()
        waitFor("the handed-in status") { text(done, R.id.tv_btn_1) == "重新开始" }
        assertEquals("查看解析", text(done, R.id.tv_btn_2))
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.ll_score).visibility)
        assertEquals("2.0", text(done, R.id.tv_score))
        assertEquals("总分:12", text(done, R.id.tv_total_score))
    }

    /** A paper of a course not bought opens in experience mode: nothing is sent and there is no answer sheet. */
    @Test
    fun unboughtPaperIsTriedWithoutAnswerSheet() {
        val host = Robolectric.buildActivity(FragmentHostActivity::class.java).setup().get()
        val params = PaperIndexParams().apply { paperID = "801"; paperName = "第一阶段测试"; prodID = "1001"; prodSpecsDetailID = "10011" }
        PaperIndexActivity.start(host, params)
        val intro = Robolectric.buildActivity(PaperIndexActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val paper = startPaper(intro, "开始做题")
        waitFor("the paper's questions") { paper.curIndex >= 0 }
        assertEquals("试做模式", text(paper, R.id.tv_act_title))
        assertEquals(View.INVISIBLE, paper.findViewById<View>(R.id.tv_datika).visibility)
        // No mode dialog, and a choice doesn't move on by itself.
        assertNull(ShadowDialog.getLatestDialog())
        val options = paper.findViewById<RecyclerView>(R.id.rv_answer_option)
        clickRow(options, 1)
        waitFor("a moment") { true }
        assertEquals("9001", paper.curPaperQuestion.ID)
        repeat(3) { paper.findViewById<View>(R.id.tv_next).performClick() }
        assertEquals("9004", paper.curPaperQuestion.ID)
        paper.findViewById<View>(R.id.tv_next).performClick()
        assertEquals("已经是最后一题啦!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(paper).nextStartedActivity)
    }

    /** An error in a question is reported from the paper: a type and a text are needed. */
    @Test
    fun questionErrorIsReportedFromThePaper() {
        val host = Robolectric.buildActivity(FragmentHostActivity::class.java).setup().get()
        val params = PaperIndexParams().apply { paperID = "801"; paperName = "第一阶段测试"; prodID = "1001"; prodSpecsDetailID = "10011"; isBuy = 1 }
        PaperIndexActivity.start(host, params)
        val intro = Robolectric.buildActivity(PaperIndexActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val paper = startPaper(intro, "开始做题")
        chooseMode(paper, 4)
        paper.findViewById<View>(R.id.tv_feedback_err).performClick()

        val feedback = next(paper, ExerciseFeedbackActivity::class.java)
        val send = feedback.findViewById<TitleBar>(R.id.titlebar).tv_right
        waitFor("the feedback types") { send.visibility == View.VISIBLE }
        feedback.findViewById<EditText>(R.id.et_input).setText("选项显示不全")
        send.performClick()
        assertEquals("请完善您的信息", ShadowToast.getTextOfLatestToast())
        feedback.findViewById<ViewGroup>(R.id.tag_flow).getChildAt(1).performClick()
        send.performClick()
        waitFor("the feedback to be sent") { feedback.isFinishing }
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast())
    }

    /** Two large pictures picked for a report, and a third added while they are still being shrunk: the report carries each once. */
    @Test
    fun questionErrorPicturesPickedAgainAreEachSentOnce() {
        val screen = Robolectric.buildActivity(ExerciseFeedbackActivity::class.java, Intent().putExtra("exid", "9001")).setup()
        val feedback = screen.get()
        val send = feedback.findViewById<TitleBar>(R.id.titlebar).tv_right
        waitFor("the feedback types") { send.visibility == View.VISIBLE }
        TabTestSupport.picturesPickedAgainAreEachSentOnce(feedback, send, { feedback.reqIng }, "图中选项不清") {
            feedback.findViewById<ViewGroup>(R.id.tag_flow).getChildAt(1).performClick()
        }
        screen.pause().stop().destroy()
    }
}
