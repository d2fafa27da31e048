package com.dallalor.zenratia.ui.exercise

import android.view.View
import android.widget.TextView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.stubserver.jsonOf
import com.dallalor.zenratia.stubserver.str
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.loginInArea
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.exercise.chapter.ExerciseChapterListActivity
import com.dallalor.zenratia.ui.exercise.course.CourseListActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.ui.exercise.type.ExerciseTypeListActivity
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The question bank's chapter, random (by course) and by-type exercises open the answering screen; a new round starts unanswered. */
@RunWith(RobolectricTestRunner::class)
class ChapterExerciseTest {
    /**
     * The screens' requests are served by BackendStandIn, whose store answer() writes into and the
     * redo test reads back.
     */
    @get:Rule
    val standIn = StandInRule()

    @Before
    fun setUp() {
        // Runs before any activity is built, so the requests each screen sends during setup() go
        // out logged in with area 4399.
        loginInArea("4399")
        // lastTime is reached through the class rather than an instance, so any value left by an
        // earlier test would still be there; zeroing it gives each test the same start.
        ExerciseMainActivity.lastTime = 0
    }

    /**
     * nextStartedActivity takes the Intent off Robolectric's queue, so a second call would read
     * the next one. The tests that first poll with peekNextStartedActivity leave the Intent in
     * place for this call.
     */
    private fun startedParam(from: android.app.Activity): ExerciseMainParamBean {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(ExerciseMainActivity::class.java.name, intent.component?.className)
        // If the "arg" extra is missing or of another type, the cast fails the test here.
        return intent.getSerializableExtra("arg") as ExerciseMainParamBean
    }

    /**
     * The answer is stored before the screen is built, so the chapter's progress is computed with
     * it already present. The answer belongs to round "1", and the chapter still shows (0/2) and
     * 去做题.
     */
    @Test
    fun chapterListOpensTheChapterWithItsQuestionsAndCard() {
        // An answer of another round (a random one) doesn't count in the chapter.
        answer("9001", "1")
        val a = Robolectric.buildActivity(ExerciseChapterListActivity::class.java).setup().get()
        // Waits for both: the row click below needs treeViews, and the last assertion compares
        // against mExerciseCard.
        waitUntil("chapters and card") { a.treeViews.isNotEmpty() && a.mExerciseCard != null }
        // The first subject is chosen and shown as the title; its chapters are rows with their progress.
        assertEquals("数学", a.titleView.text.toString())
        // The course picker under the title spans the window.
        a.titleView.performClick()
        // The picker only has the window's width once it is open and laid out, so the title click
        // is followed by polling rather than an immediate check.
        waitUntil("the course picker") { a.findViewById<View>(R.id.ll_course_type_container).width == a.window.decorView.width }
        assertEquals(listOf("第一章 函数与极限", "第二章 函数性质"), a.typeList.map { it.name })
        // Reads answered/total. Chapter one holds 9001 and 9002, and the stored answer to 9001 is
        // in another round, so it reads 0 of 2.
        assertEquals("(0/2)", a.treeViews[0].tv_rate!!.text.toString())
        assertEquals("去做题", a.treeViews[0].tv_start_exercise!!.text.toString())

        a.treeViews[0].tv_start_exercise!!.performClick()
        val p = startedParam(a)
        assertEquals(listOf("9001", "9002"), p.exerciseIDs)
        // A chapter round is study type "4"; the random round in
        // randomExerciseDrawsFromTheCoursesQuestions is "3".
        assertEquals("4", p.studyType)
        assertEquals("第一章 函数与极限", p.paperName)
        // The chapter's round carries the card's paperFlowID; the redo test uses this to tie an
        // answer to the chapter.
        assertEquals(a.mExerciseCard!!.paperFlowID, p.paperFlowID)
    }

    /**
     * Stores one answer to question id for user 501, looked up in "users" by ID, with answerStatus
     * 1, type 1 and an empty answer array. flow is the round's paperFlowID and may be null.
     */
    private fun answer(id: String, flow: String?) = BackendStandIn.store.add("answers",
        jsonOf("exerciseID" to id, "paperFlowID" to flow, "answerStatus" to 1, "type" to 1, "answer" to JsonArray()), BackendStandIn.store.find("users", "ID", "501"))

    /** 重做 clears the chapter's round only: the same question's answer in a random round stays. */
    @Test
    fun redoingAChapterKeepsOtherRoundsAnswers() {
        // This first screen is built only to learn the card's paperFlowID, that is, the chapter's
        // round.
        val first = Robolectric.buildActivity(ExerciseChapterListActivity::class.java).setup().get()
        waitUntil("the card") { first.mExerciseCard != null }
        // Question 9001 answered twice: once in the chapter's round and once in random round "1".
        answer("9001", first.mExerciseCard!!.paperFlowID); answer("9001", "1")
        // A fresh screen is built after the answers are stored, so its progress sees the chapter
        // answer and the button reads 继续.
        val a = Robolectric.buildActivity(ExerciseChapterListActivity::class.java).setup().get()
        waitUntil("chapters and card") { a.treeViews.isNotEmpty() && a.mExerciseCard != null }
        assertEquals("继续", a.treeViews[0].tv_start_exercise!!.text.toString())
        a.treeViews[0].tv_reset_exercise!!.performClick()
        // The reset asks for confirmation first; tv_choose_right is the confirming button of that
        // dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(com.dallalor.core.R.id.tv_choose_right).performClick()
        // The exercise screen opens once the reset is done, so its Intent marks the point at which
        // the store can be checked.
        waitUntil("the exercise screen") { shadowOf(a).peekNextStartedActivity() != null }
        // Only the answer from round "1" is left; the chapter round's answer to the same question
        // was removed.
        assertEquals(listOf("1"), BackendStandIn.store.objs("answers").map { it.str("paperFlowID") })
    }

    @Test
    fun randomExerciseDrawsFromTheCoursesQuestions() {
        val a = Robolectric.buildActivity(CourseListActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("courses") { a.datas.isNotEmpty() }
        assertEquals(listOf("数学", "英语", "政治"), a.datas.map { it.name })
        // A RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil("exercise screen") { shadowOf(a).peekNextStartedActivity() != null }
        val p = startedParam(a)
        assertEquals("3", p.studyType)
        // The drawn set is random, so only non-emptiness and membership in the course's four
        // questions are checked, not the size or order.
        assertTrue(p.exerciseIDs.isNotEmpty() && listOf("9001", "9002", "9003", "9004").containsAll(p.exerciseIDs))
        // curTotalExIDs is read from ExerciseUtil itself and holds every question of the course,
        // in course order, whatever the round drew.
        assertEquals(listOf("9001", "9002", "9003", "9004"), ExerciseUtil.curTotalExIDs)
    }

    /** Answers given in an earlier round don't carry into a new random round: its first question waits for an answer. */
    @Test
    fun aNewRandomRoundStartsUnanswered() {
        // Every question of the course is already answered in round "1" before the course list
        // loads.
        for (id in listOf("9001", "9002", "9003", "9004")) answer(id, "1")
        val a = Robolectric.buildActivity(CourseListActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("courses") { a.datas.isNotEmpty() }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil("exercise screen") { shadowOf(a).peekNextStartedActivity() != null }
        // The answering screen is built from the Intent the course list started, so it receives
        // the same ExerciseMainParamBean.
        val round = Robolectric.buildActivity(ExerciseMainActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // Waits for both the first question's item and the button's label, because the label is
        // set after the question binds.
        waitUntil("the first question") { round.mPaperArrList?.firstOrNull()?.exItem != null && round.findViewById<TextView>(R.id.tv_next).text.isNotEmpty() }
        // This label is shown for a question still waiting for an answer, so the earlier round's
        // answers were not applied.
        assertEquals("提交本题答案", round.findViewById<TextView>(R.id.tv_next).text.toString())
    }

    @Test
    fun typeExerciseListsTheQuestionTypesOfTheCourse() {
        val a = Robolectric.buildActivity(ExerciseTypeListActivity::class.java).setup().get()
        // A missing adapter counts as 0 items; the elvis result is compared with 0.
        waitUntil("types") { a.findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount ?: 0 > 0 }
        val rv = a.findViewById<RecyclerView>(R.id.recycler_view)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        // Reads each row's name from its bound view holder; this needs the layout pass above.
        val names = (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_ex_name).text.toString() }
        assertEquals(listOf("单选题", "多选题", "不定项选择题"), names)
        a.titleView.performClick()
        // Only waits for the picker to open across the window; nothing further is asserted.
        waitUntil("the course picker") { a.findViewById<View>(R.id.ll_course_type_container).width == a.window.decorView.width }
    }
}
