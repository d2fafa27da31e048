/*
 * Robolectric tests of the mock-exam list screens, run logged in. Before each test, handIn drives
 * the exam service through KaoShiRepository to pick, start and submit a paper, and keeps its card
 * ID in cardID. The first test taps rows of the exam-room and score lists and checks the recorded
 * intents. The second test hands in a group paper and follows its report through to a sub-paper's
 * report.
 */
package com.dallalor.zenratia.ui.kaoshi

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ReqSelectPaperBean
import com.dallalor.zenratia.bean.ReqSubmitKaoShiAnswerBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.KaoShiRepository
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.kaoshi.group.KaoShiCatalogListFragment
import com.dallalor.zenratia.ui.kaoshi.group.KaoShiGroupListActivity
import com.dallalor.zenratia.ui.kaoshi.group.KaoShiPaperListFragment
import com.dallalor.zenratia.ui.kaoshi.report.KaoShiGroupPaperReportActivity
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
import org.robolectric.Shadows.shadowOf

/** My mock exams: the exam rooms open their exam, the handed-in papers their report. */
@RunWith(RobolectricTestRunner::class)
class KaoShiGroupListTest {

    /**
     * loggedIn = true starts each test with a logged-in user, which the repository calls in setUp
     * need.
     */
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    /**
     * Assigned in setUp before every test and read in the first test's report intent check.
     */
    private lateinit var cardID: String

    /**
     * Exam 9701's paper K801 is handed in with question 9001 answered, so the scores list has
     * exactly one row.
     */
    @Before
    fun setUp() {
        // One paper handed in: 9001 right.
        cardID = handIn("9701", "K801", "9001")
    }

    /** Picks, starts and hands in a paper through the exam service calls the answering screen makes; its card's ID. */
    private fun handIn(exam: String, keyword: String, rightOne: String? = null): String = runBlocking {
        val repo = KaoShiRepository.getInstance()
        repo.selectKaoShiPaperV2(ReqSelectPaperBean().apply { examinationID = exam; paperKeywords = arrayListOf(keyword) })
        // A single map is reused: it starts from NetPkgUtil.generateMap(true) plus the exam ID,
        // and the card ID is added to it before starting and submitting.
        val params = NetPkgUtil.generateMap(true).apply { put("examinationID", exam) }
        // single throws unless exactly one listed paper has the keyword; its ID is the card the
        // answer and submission refer to.
        val id = repo.getKaoShiPapers(params).data!!.single { it.paperKeyword == keyword }.ID
        params["cardID"] = id
        repo.startExamV2(params)
        // Only when rightOne is given is that question answered, with ["1"].
        rightOne?.let { repo.submitKaoShiAnswer(ReqSubmitKaoShiAnswerBean().apply { cardID = id; exerciseID = it; answer = arrayListOf("1") }) }
        assertTrue(repo.submitKaoShiPaper(params).isSuccess)
        id
    }

    /**
     * Both fragments use the same recycler_view id, so each lookup is scoped to its own fragment's
     * view.
     */
    private fun list(f: Fragment) = f.requireView().findViewById<RecyclerView>(R.id.recycler_view)

    @Test
    fun examRoomsAndScoresOpenTheirScreens() {
        val a = Robolectric.buildActivity(KaoShiGroupListActivity::class.java).setup().get()
        val rooms = a.supportFragmentManager.fragments.filterIsInstance<KaoShiCatalogListFragment>().single()
        val scores = a.supportFragmentManager.fragments.filterIsInstance<KaoShiPaperListFragment>().single()
        // The list adapters may still be null, which is read as zero rows; both lists must have
        // rows before any tap.
        TabTestSupport.waitFor("both lists") {
            (list(rooms).adapter?.itemCount ?: 0) > 0 && (list(scores).adapter?.itemCount ?: 0) > 0
        }
        TabTestSupport.clickRow(list(rooms), 0)
        val exam = shadowOf(a).nextStartedActivity
        assertEquals(KaoShiIndexActivity::class.java.name, exam.component!!.className)
        // The exam room's row opens KaoShiIndexActivity with the exam ID 9701 in "arg".
        assertEquals("9701", exam.getStringExtra("arg"))

        assertEquals(1, list(scores).adapter!!.itemCount)
        TabTestSupport.clickRow(list(scores), 0)
        val row = list(scores).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("数学第一阶段测试", row.findViewById<TextView>(R.id.tv_paper_title).text.toString())
        // One right answer shows as the score "2.0", formatted with one decimal place.
        assertEquals("2.0", row.findViewById<TextView>(R.id.tv_score).text.toString())
        val report = shadowOf(a).nextStartedActivity
        assertEquals(KaoShiPaperReportActivity::class.java.name, report.component!!.className)
        // The report is opened with the card ID that handIn got back.
        assertEquals(cardID, report.getStringExtra("arg"))
    }

    /** A group paper's report lists its sub-papers; a sub-paper's report shows the time the hand-in took. */
    @Test
    fun groupPaperSubPaperReportShowsItsTime() {
        // The group paper is handed in with no answer; its card ID goes in "arg" and its exam ID
        // in "arg1".
        val group = Intent().putExtra("arg", handIn("9702", "K803")).putExtra("arg1", "9702")
        val a = Robolectric.buildActivity(KaoShiGroupPaperReportActivity::class.java, group).setup().get()
        val subs = a.findViewById<RecyclerView>(R.id.recycler_view_sub_paper)
        // The report is loaded once its sub-paper list shows both sub-papers.
        TabTestSupport.waitFor("the sub-papers") { (subs.adapter?.itemCount ?: 0) == 2 }
        TabTestSupport.clickRow(subs, 0)
        val sub = Robolectric.buildActivity(KaoShiPaperReportActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val time = sub.findViewById<TextView>(R.id.tv_use_time)
        TabTestSupport.waitFor("the report") { time.text.isNotEmpty() }
        // The hand-in happened within the same minute, so the time reads 0 minutes and some
        // seconds, for example "本次考试您一共用时0分3秒".
        assertTrue(time.text.toString(), time.text.matches(Regex("本次考试您一共用时0分\\d+秒")))
    }
}
