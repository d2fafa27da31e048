package com.dallalor.zenratia.ui.exercise

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.net.repository.ExerciseRepository
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.mistake.ExerciseMistakeIndexActivity
import com.dallalor.zenratia.ui.exercise.mistake.ExerciseMistakeInfoFragment
import com.dallalor.zenratia.ui.exercise.report.ExerciseReportActivity
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The mistake book counts the wrong answers by subject; its settings, a redo that takes one out, and clearing. */
@RunWith(RobolectricTestRunner::class)
class MistakeBookTest {
    /**
     * loggedIn = true supplies the login, so this test needs no loginInArea call.
     */
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @Before
    fun setUp() {
        // A static that would carry over from another test; it is reset before the redo screen is
        // opened.
        ExerciseMainActivity.lastTime = 0
        // Clears ExerciseUtil's exercise record before the answers are sent.
        ExerciseUtil.clearExerciseRecord()
        // Two questions answered wrong (option A), one of 数学 and one of 英语, as the answering screen sends them.
        for (id in listOf("9001", "9005")) {
            val answer = PaperAnswerBean().apply {
                // answer1 [0] is option A, and answerStatus 0 marks the answer wrong; both go in
                // round 1.
                exerciseID = id; answer1 = arrayListOf(0); answerStatus = 0; type = 1; paperFlowID = 1
            }
            // submitExerciseAnswer is called inside runBlocking, so each answer is stored before
            // the next one and before the test starts. A failed submit stops setUp here.
            assertTrue(runBlocking { ExerciseRepository.getInstance().submitExerciseAnswer(answer) }.isSuccess())
        }
    }

    private fun ExerciseMistakeIndexActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Keeps only fragments whose view exists, because the fragment manager can hold pages whose
     * views are not created yet or were already destroyed.
     */
    private fun ExerciseMistakeIndexActivity.pages() =
        supportFragmentManager.fragments.filterIsInstance<ExerciseMistakeInfoFragment>().filter { it.view != null }

    /**
     * Sorting by subjectID gives a stable order, 数学 then 英语, for the per-subject counts.
     */
    private fun ExerciseMistakeIndexActivity.mistakesBySubject() = pages().sortedBy { it.subjectInfo.subjectID }
        .map { it.requireView().findViewById<TextView>(R.id.tv_exercise_mistake_number).text.toString() }

    @Test
    fun mistakesAreCountedSetRedoneAndCleared() {
        val a = Robolectric.buildActivity(ExerciseMistakeIndexActivity::class.java).setup().get()
        // The totals and the pages arrive separately, so the test waits for both before reading
        // either.
        waitFor("the statistics and a page a subject") { a.text(R.id.tv_exercise_mistake_all) == "2" && a.pages().size == 2 }
        // Both wrong answers were sent in setUp, so today's count and the all-done count are each
        // 2.
        assertEquals("2", a.text(R.id.tv_exercise_mistake_today))
        assertEquals("2", a.text(R.id.tv_exercise_mistake_all_do))
        val pages = a.pages().sortedBy { it.subjectInfo.subjectID }
        assertEquals(listOf("数学", "英语"), pages.map { it.subjectInfo.subjectName })
        assertEquals(listOf("1", "1"), a.mistakesBySubject())

        // Settings: off at first; on takes a mistake out after one right redo; the second choice asks three.
        val switch = a.findViewById<View>(R.id.sb_mistake)
        // The choices stay hidden while the switch is off and appear once it is turned on.
        val choices = a.findViewById<View>(R.id.ll_do_mistake_set_container)
        assertEquals(View.GONE, choices.visibility)
        switch.performClick()
        // The default 2 passed to getInteger differs from the awaited 1, so the wait ends only
        // once the switch's value is actually saved.
        waitFor("the setting saved") { SharePreferencesUtil.getInteger("mistake_status", 2) == 1 }
        assertEquals(View.VISIBLE, choices.visibility)
        a.findViewById<View>(R.id.ll_do_mistake_set_2).performClick()
        // The second choice stores 3 as the number of right answers needed; the default 1 keeps
        // the wait from passing early.
        waitFor("three right in a row") { SharePreferencesUtil.getInteger("mistake_correctNumber", 1) == 3 }
        waitFor("the choice marked") { a.findViewById<ImageView>(R.id.iv_do_mistake_set_2).drawable != null }
        // Only the chosen option shows a mark; the first choice's image is cleared.
        assertNull(a.findViewById<ImageView>(R.id.iv_do_mistake_set_1).drawable)
        a.findViewById<View>(R.id.ll_do_mistake_set_1).performClick()
        // Going back to the first choice stores 1; the default 3 means this waits for the new
        // write.
        waitFor("one right") { SharePreferencesUtil.getInteger("mistake_correctNumber", 3) == 1 }
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())

        // Redo 数学's mistake right: the answer goes to the mistake book, which drops it.
        pages[0].requireView().findViewById<View>(R.id.tv_goto).performClick()
        // tv_goto starts the redo screen; its Intent is taken off the queue to build that screen.
        val intent = shadowOf(a).nextStartedActivity
        val redo = Robolectric.buildActivity(ExerciseMainActivity::class.java, intent).setup()
        val ex = redo.get()
        // The question position shows "1/" once the single mistake's question is bound.
        waitFor("the mistake's question") { ex.mPaperArrList?.firstOrNull()?.exItem != null && ex.text(R.id.tv_question_position) == "1/" }
        assertEquals("错题训练", ex.text(R.id.tv_act_title))
        assertEquals(1, ex.mPaperArrList!!.size)
        assertEquals("9001", ex.curPaperQuestion.ID)
        // Picks the option at index 1, which the report below counts as correct; setUp answered
        // with index 0.
        clickRow(ex.findViewById(R.id.rv_answer_option), 1)
        // Waits until the answer has been sent and the latest dialog is no longer showing.
        waitFor("the redo sent") { ex.hasSubmitted && ShadowDialog.getLatestDialog()?.isShowing == false }

        // Leaving shows the redo's report (no subjective count in the mistake book) and refreshes the book.
        redo.pause().stop().destroy()
        // The report is built from the Intent the redo screen started while being torn down.
        val report = Robolectric.buildActivity(ExerciseReportActivity::class.java, shadowOf(ex).nextStartedActivity).setup().get()
        assertEquals("正确(1)", report.findViewById<TextView>(R.id.tv_correct_count).text.toString())
        assertEquals(View.GONE, report.findViewById<View>(R.id.tv_unknown_count).visibility)
        // The subjects come after the totals: wait for the pages of the new list.
        waitFor("one mistake left") { a.text(R.id.tv_exercise_mistake_all) == "1" && a.mistakesBySubject() == listOf("0", "1") }

        // Clearing asks first, then empties the book.
        a.findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()
        // Clearing asks for confirmation; tv_choose_right confirms it.
        ShadowDialog.getLatestDialog().findViewById<View>(com.dallalor.core.R.id.tv_choose_right).performClick()
        waitFor("the book cleared") { a.text(R.id.tv_exercise_mistake_all) == "0" }
        // With the book empty the subject tabs are hidden, and no page keeps a view.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_tabs_container).visibility)
        assertTrue(a.pages().isEmpty())
    }

    /**
     * Same reader as the index screen's text(), for the redo screen's views.
     */
    private fun ExerciseMainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
}
