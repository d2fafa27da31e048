package com.dallalor.zenratia.ui.paper.exam

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ReqMockPaperAnswerBean
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.stubserver.jsonOf
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.product.detail.EntrancePaperFragment
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.viewmodel.ExamViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The entrance paper of a category 8 product (seed 1006, its paper 801: two single choices, a
 * multiple choice and a true/false one, 2 points each), opened from the product detail's tab.
 */
@RunWith(RobolectricTestRunner::class)
class EntranceExamTest {

    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @Before
    fun ownTheProduct() {
        // The purchase is set from the test: the user owns the product, so its paper may be taken.
        BackendStandIn.store.add("userProds", jsonOf("prodID" to "1006", "specID" to "10061"), BackendStandIn.store.find("users", "ID", "501"))
    }

    /** The product detail's entrance tab once it has loaded its paper. */
    private fun entranceTab(): Pair<ProductDetailActivity, EntrancePaperFragment> {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("prodID", "1006")
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        TabTestSupport.waitFor("the entrance tab") {
            (detail.supportFragmentManager.findFragmentById(R.id.fl_catalog) as? EntrancePaperFragment)?.paperInfo != null &&
                detail.prodDetailStatus != null
        }
        return detail to detail.supportFragmentManager.findFragmentById(R.id.fl_catalog) as EntrancePaperFragment
    }

    /** Opens the paper from the tab's button, as the user does. */
    private fun openPaper(): PaperExamActivity {
        val (detail, tab) = entranceTab()
        tab.requireView().findViewById<View>(R.id.tv_show_paper).performClick()
        val exam = TabTestSupport.started<PaperExamActivity>(detail)
        TabTestSupport.waitFor("the questions") { exam.mPaperArrList?.isNotEmpty() == true }
        return exam
    }

    private fun text(a: PaperExamActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun choose(a: PaperExamActivity, vararg options: Int) {
        val rv = a.findViewById<RecyclerView>(R.id.rv_answer_option)
        options.forEach { TabTestSupport.clickRow(rv, it) }
    }

    /** Chooses a single answer, which records it and moves on after a moment. */
    private fun chooseAndMoveOn(a: PaperExamActivity, option: Int) {
        val before = a.curIndex
        choose(a, option)
        TabTestSupport.waitFor("the answer taken") { a.curIndex > before || a.mPaperArrList!![before].userAnswer != null }
    }

    @Test
    fun theEntrancePaperIsAnsweredAndSubmittedAndItsReportShowsTheScore() {
        val (_, tab) = entranceTab()
        assertEquals("开始测试", tab.requireView().findViewById<TextView>(R.id.tv_show_paper).text.toString())

        val exam = openPaper()
        assertEquals("入学测试", text(exam, R.id.tv_act_title))
        assertEquals("(1/4)", text(exam, R.id.tv_datika))
        chooseAndMoveOn(exam, 1)        // right (B)
        assertEquals("第2题", text(exam, R.id.tv_question_position))
        chooseAndMoveOn(exam, 2)        // wrong
        choose(exam, 2, 0)              // multiple choice: A and C, in any order, is right
        exam.findViewById<View>(R.id.ll_next).performClick()
        chooseAndMoveOn(exam, 0)        // true/false: right
        // Each answer is marked on the phone as it is taken: a multiple choice only when it has all and only the right options.
        assertEquals(listOf("1", "0", "1", "1"), exam.mPaperArrList!!.map { it.answerStatus })

        exam.findViewById<View>(R.id.tv_submit_exam).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_choose_right).performClick()
        var report: Intent? = null
        TabTestSupport.waitFor("the report") {
            report = generateSequence { shadowOf(exam).nextStartedActivity }.firstOrNull { it.component?.className == ExamReportActivity::class.java.name }
            report != null
        }
        val page = Robolectric.buildActivity(ExamReportActivity::class.java, report).setup().get()
        TabTestSupport.waitFor("the score") { page.reportBean != null }
        assertEquals("测试得分:6", page.findViewById<TextView>(R.id.tv_score).text.toString())
        assertEquals("概况：试卷总分8分,您的得分为6", page.findViewById<TextView>(R.id.tv_overview_desc).text.toString())
        assertEquals("《数学第一阶段测试》", page.findViewById<TextView>(R.id.tv_paper_name).text.toString())
    }

    @Test
    fun aProductNotBoughtIsNotTested() {
        TabTestSupport.login("13800000002", "pass6789")
        val (detail, tab) = entranceTab()
        tab.requireView().findViewById<View>(R.id.tv_show_paper).performClick()
        assertEquals("请先购买产品", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(detail).nextStartedActivity)
    }

    @Test
    fun thePaperIsHandedInByItselfWhenTheTimeIsUp() {
        val exam = openPaper()
        chooseAndMoveOn(exam, 1)
        // The paper's 60 minutes pass: the answers so far are handed in, with the whole time as the time spent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61))
        TabTestSupport.waitFor("the hand-in") { BackendStandIn.store.objs("examResults").isNotEmpty() }
        val result = BackendStandIn.store.objs("examResults").single()
        assertEquals("3600", result.get("doPaperTime").asString)
        assertEquals(2.0, result.get("score").asDouble, 0.0)
        TabTestSupport.waitFor("the report") {
            generateSequence { shadowOf(exam).nextStartedActivity }.any { it.component?.className == ExamReportActivity::class.java.name }
        }
    }

    @Test
    fun aSubmittedPaperReopensForReviewWithMyAnswersAndTheRightOnes() {
        // The answers go in as the exam screen sends them: a single choice as its index, a multiple one as a list.
        val vm = ExamViewModel()
        vm.submitEntranceAnswer(ReqMockPaperAnswerBean().apply {
            prodID = "1006"; paperID = "801"; card = hashMapOf("9001" to "0", "9003" to arrayListOf("2", "0"))
        })
        TabTestSupport.waitFor("the submit") { BackendStandIn.store.objs("examResults").isNotEmpty() }

        val (_, tab) = entranceTab()
        assertEquals("查看试卷答案", tab.requireView().findViewById<TextView>(R.id.tv_show_paper).text.toString())
        assertEquals("我的测试概况：总分：2", tab.requireView().findViewById<TextView>(R.id.tv_overview).text.toString())

        val review = openPaper()
        assertEquals("查看解析", text(review, R.id.tv_act_title))
        assertEquals(View.VISIBLE, review.findViewById<View>(R.id.ll_answer_container).visibility)
        assertEquals("A", text(review, R.id.tv_my_answer))
        assertEquals("参考答案: B", text(review, R.id.tv_standard_answer))
        review.findViewById<View>(R.id.ll_next).performClick()
        assertEquals("无", text(review, R.id.tv_my_answer))
        review.findViewById<View>(R.id.ll_next).performClick()
        assertEquals("A、C", text(review, R.id.tv_my_answer))
        assertEquals("参考答案: A、C", text(review, R.id.tv_standard_answer))
        // The server's marks come back with the answers: the first wrong, the multiple choice right.
        assertEquals(listOf("0", null, "1", null), review.mPaperArrList!!.map { it.answerStatus })
    }

    @Test
    fun aReviewedPaperIsNotTimedNorHandedInAgainWhenTheAppComesBack() {
        ExamViewModel().submitEntranceAnswer(ReqMockPaperAnswerBean().apply {
            prodID = "1006"; paperID = "801"; doPaperTime = 600; card = hashMapOf("9001" to "1")
        })
        TabTestSupport.waitFor("the submit") { BackendStandIn.store.objs("examResults").isNotEmpty() }
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("prodID", "1006")
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup()
        val tab = { detail.get().supportFragmentManager.findFragmentById(R.id.fl_catalog) as? EntrancePaperFragment }
        TabTestSupport.waitFor("the entrance tab") { tab()?.paperInfo != null && detail.get().prodDetailStatus != null }
        tab()!!.requireView().findViewById<View>(R.id.tv_show_paper).performClick()
        val review = Robolectric.buildActivity(PaperExamActivity::class.java, shadowOf(detail.get()).nextStartedActivity).setup()
        TabTestSupport.waitFor("the questions") { review.get().mPaperArrList?.isNotEmpty() == true }
        assertEquals("考试用时: 00:10:00", text(review.get(), R.id.tv_exam_timer))

        // The app goes to the background and comes back an hour later: the review shows its time spent still, and
        // hands nothing in.
        review.pause().stop()
        detail.pause().stop()
        review.restart().start().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61))
        assertEquals("考试用时: 00:10:00", text(review.get(), R.id.tv_exam_timer))
        assertEquals(1, BackendStandIn.store.objs("examResults").size)
    }

    /** The pictures of a written answer chosen anew (one of two untaken) are uploaded and kept with the answer. */
    @Test
    fun picturesChosenAgainForAWrittenAnswerAreKept() {
        // The paper ends with a written question here (seed 2213779).
        BackendStandIn.store.find("papers", "paperID", "801")!!.getAsJsonArray("questionIDs").add("2213779")
        val exam = openPaper()
        repeat(4) { exam.findViewById<View>(R.id.ll_next).performClick() }
        assertEquals("第5题", text(exam, R.id.tv_question_position))
        shadowOf(exam.application).grantPermissions(Manifest.permission.CAMERA)
        val pictures = listOf("one.png", "two.png").map { TabTestSupport.picture(exam.cacheDir, it) }
        // The add tile opens the gallery with what is chosen so far; the pictures chosen there replace them.
        fun choose(vararg files: File) = TabTestSupport.pickPictures(exam, files.toList()) {
            TabTestSupport.clickRow(exam.findViewById(R.id.rv_grid), exam.imageDatas.size - 1, R.id.iv_src)
        }
        choose(pictures[0], pictures[1])
        TabTestSupport.waitFor("two pictures uploaded") { exam.imageDatas.take(2).all { it.paperAttach != null } }
        choose(pictures[0])
        TabTestSupport.waitFor("the picture kept uploaded") { exam.imageDatas[0].paperAttach != null }
        exam.findViewById<View>(R.id.ll_pre).performClick()
        assertEquals("第4题", text(exam, R.id.tv_question_position))
        val attachs = exam.mPaperArrList!![4].attachs!!
        assertEquals(1, attachs.size)
        assertTrue(attachs[0].fileUrl!!.contains("/oss/"))
    }

    @Test
    fun leavingMidwayKeepsTheAnswersAndThePlaceForTheNextVisit() {
        val exam = openPaper()
        chooseAndMoveOn(exam, 1)
        exam.findViewById<View>(R.id.ll_next).performClick()
        choose(exam, 0, 2)
        exam.findViewById<View>(R.id.ll_next).performClick()
        assertEquals("第4题", text(exam, R.id.tv_question_position))
        exam.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_choose_right).performClick()

        val again = openPaper()
        assertEquals("第4题", text(again, R.id.tv_question_position))
        assertEquals(listOf("1", null, "0,2", null), again.mPaperArrList!!.map { it.userAnswer })
        again.findViewById<View>(R.id.ll_pre).performClick()
        assertEquals(listOf(true, false, true, false), again.options.map { it.check })
    }
}
