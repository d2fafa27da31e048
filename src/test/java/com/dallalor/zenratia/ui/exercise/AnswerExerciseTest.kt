/*
 * Walks the exercise flow for a logged-in user: ExerciseChapterListActivity starts a chapter in
 * ExerciseMainActivity, whose answers go to the backend StandInRule serves. Handing the paper in
 * starts ExerciseReportActivity, whose buttons and cells start ExerciseMainActivity again for
 * analysis. Each test first resets the static lastTime and the ExerciseUtil record, and sets
 * lastTime to 0 again before opening a second ExerciseMainActivity. Helpers poll asynchronous
 * answers with waitFor, read the shown question ID without throwing, and tap options only when
 * mScrollType is 0. The last test feeds hand-built ExerciseIntro lists straight to
 * ExerciseUtil.computeNumber.
 */
package com.dallalor.zenratia.ui.exercise

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.common.ExerciseImageActivity
import com.dallalor.zenratia.ui.exercise.chapter.ExerciseChapterListActivity
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.main.AppJsCallback
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.ui.exercise.report.ExerciseReportActivity
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.ui.notes.ExerciseNotesActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File
import java.io.FileOutputStream

/** Answering a chapter's questions, the answer card, the paper handed in, its report and the analysis. */
@RunWith(RobolectricTestRunner::class)
class AnswerExerciseTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @Before
    fun setUp() {
        // lastTime is static, so it keeps whatever an earlier test's ExerciseMainActivity left in
        // it; each test starts from 0.
        ExerciseMainActivity.lastTime = 0
        // The run of quick answers that opens the busy screen is static; the screens of earlier tests weren't closed.
        ExerciseUtil.clearExerciseRecord()
    }

    /**
     * curPaperQuestion throws UninitializedPropertyAccessException until a first question is set;
     * the catch turns that into null so waitFor conditions can poll it.
     */
    private fun ExerciseMainActivity.shownID(): String? =
        try { curPaperQuestion.ID } catch (e: UninitializedPropertyAccessException) { null }

    private fun ExerciseMainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The activity [from] starts once the stand-in has answered, brought up. */
    private inline fun <reified T : Activity> started(from: Activity): T {
        // peekNextStartedActivity leaves the intent queued, so TabTestSupport.started still finds
        // it afterwards.
        waitFor("${T::class.java.simpleName} started") { shadowOf(from).peekNextStartedActivity() != null }
        return TabTestSupport.started(from)
    }

    /** Opens the chapter list, picks the course at [course] (0 = the one chosen first) and starts its first chapter. */
    private fun startChapter(course: Int): ExerciseMainActivity {
        val list = Robolectric.buildActivity(ExerciseChapterListActivity::class.java).setup().get()
        waitFor("chapters and card") { list.treeViews.isNotEmpty() && list.mExerciseCard != null && list.courseList.isNotEmpty() }
        // Course 0 needs no switch; another index opens the course picker by the title, taps that
        // row and waits until the title shows its name and chapters and card have reloaded.
        if (course > 0) {
            list.titleView.performClick()
            clickRow(list.findViewById(R.id.recycler_view_course), course, R.id.ll_item_click)
            waitFor("the other course's chapters") { list.titleView.text == list.courseList[course].name && list.treeViews.isNotEmpty() && list.mExerciseCard != null }
        }
        list.treeViews[0].tv_start_exercise!!.performClick()
        val a = started<ExerciseMainActivity>(list)
        // A non-empty flowID is waited for along with the question, so no test taps an answer
        // before the screen has one.
        waitFor("the first question and the study flow") { a.shownID() != null && !a.param.flowID.isNullOrEmpty() }
        return a
    }

    private fun ExerciseMainActivity.clickOption(position: Int) {
        // Each tap waits for mScrollType to be 0 first; callers also wait for it after moving to a
        // new question.
        waitFor("the options idle") { mScrollType == 0 }
        clickRow(findViewById(R.id.rv_answer_option), position)
    }

    @Test
    fun chapterIsAnsweredHandedInAndItsMistakeAnalysed() {
        // Chapter two of 数学: a multiple choice (right: A and C) and a true/false (right: A).
        val list = Robolectric.buildActivity(ExerciseChapterListActivity::class.java).setup().get()
        // Two chapters are expected for the course shown first; index 1 is the second, whose first
        // question is 9003.
        waitFor("chapters and card") { list.treeViews.size == 2 && list.mExerciseCard != null }
        list.treeViews[1].tv_start_exercise!!.performClick()
        val a = started<ExerciseMainActivity>(list)
        waitFor("the first question and the study flow") { a.shownID() == "9003" && !a.param.flowID.isNullOrEmpty() }
        assertEquals("章节训练", a.text(R.id.tv_act_title))
        assertEquals("1/", a.text(R.id.tv_question_position))
        assertEquals("2", a.text(R.id.tv_question_total))
        val next = a.findViewById<TextView>(R.id.tv_next)
        assertFalse("nothing chosen yet", next.isEnabled)

        // Multiple choice: each option toggles; a second tap takes it back; nothing is sent until "next".
        a.clickOption(0); a.clickOption(1); a.clickOption(2); a.clickOption(1)
        // Options 0, 1, 2 then 1 again: the repeat clears 1, leaving A and C checked, which the
        // saved answer1 records as [0, 2].
        assertEquals(listOf(true, false, true, false), a.curPaperQuestion.options.map { it.check })
        assertTrue(next.isEnabled)
        next.performClick()
        waitFor("the second question") { a.shownID() == "9004" && a.mScrollType == 0 }
        val first = a.mPaperArrList!![0].exItem.answer
        assertEquals(listOf(0, 2), first.answer1)
        // answerStatus 1 is counted as right by computeNumber, 0 as wrong and 2 as a written
        // answer, as the last test shows.
        assertEquals(1, first.answerStatus)

        // The answer card counts one done, one to do; its first cell goes back to the answered question.
        a.findViewById<View>(R.id.tv_card).performClick()
        val card = ShadowDialog.getLatestDialog()
        assertEquals("已做(1)", card.findViewById<TextView>(R.id.tv_exercise_done).text.toString())
        assertEquals("未做(1)", card.findViewById<TextView>(R.id.tv_exercise_not_done).text.toString())
        val cells = card.findViewById<RecyclerView>(R.id.recycler_view)
        clickRow(cells, 0)
        assertFalse(card.isShowing)
        assertEquals("9003", a.shownID())
        // Back on a question already submitted, the next button reads 本题答案已提交.
        assertEquals("本题答案已提交", next.text.toString())
        a.findViewById<View>(R.id.tv_card).performClick()
        clickRow(cells, 1)
        assertEquals("9004", a.shownID())

        // True/false, answered wrong (B): a single choice goes on by itself; the last one hands the paper in.
        a.clickOption(1)
        // No next tap is needed: choosing an option on the last single-choice question hands the
        // paper in, and the main screen finishes as the report starts.
        val report = started<ExerciseReportActivity>(a)
        assertTrue(a.isFinishing)
        assertEquals("正确(1)", report.findViewById<TextView>(R.id.tv_correct_count).text.toString())
        assertEquals("错误(1)", report.findViewById<TextView>(R.id.tv_error_count).text.toString())
        assertEquals("未做(0)", report.findViewById<TextView>(R.id.tv_not_done_count).text.toString())
        assertEquals("答对: 1题", report.findViewById<TextView>(R.id.tv_do_yes).text.toString())
        assertEquals("答错: 1题", report.findViewById<TextView>(R.id.tv_do_err).text.toString())
        assertEquals("第二章 函数性质", report.findViewById<TextView>(R.id.tv_exercise_name).text.toString())
        assertEquals("返回目录", report.findViewById<TextView>(R.id.tv_continue_do).text.toString())

        // The mistakes' analysis: only the wrong question, with the right and the given answer and how often it is got right.
        ExerciseMainActivity.lastTime = 0
        report.findViewById<View>(R.id.tv_err_analysis).performClick()
        val analysis = started<ExerciseMainActivity>(report)
        // The accuracy text fills in after the question, so both are waited for before the labels
        // are read.
        waitFor("the analysed question and its accuracy") { analysis.shownID() == "9004" && analysis.text(R.id.tv_ex_rate).isNotEmpty() }
        assertEquals("错题解析", analysis.text(R.id.tv_act_title))
        assertEquals(1, analysis.mPaperArrList!!.size)
        assertEquals("正确答案: A", analysis.text(R.id.tv_standard_answer))
        assertEquals("我的答案: B", analysis.text(R.id.tv_objective_my_answer))
        // One attempt, answered wrong, reads 作答次数1正确率0% as one string.
        assertEquals("作答次数1正确率0%", TabTestSupport.rowText(analysis.findViewById(R.id.tv_ex_do_count)))
        assertEquals(View.VISIBLE, analysis.findViewById<View>(R.id.ll_answer_container).visibility)
    }

    @Test
    fun writtenAnswerNeedsTextAndCountsAsSubjective() {
        // 政治's chapter: a single choice (right: A), then a written answer.
        val a = startChapter(course = 2)
        // Course index 2 is 政治, whose chapter opens on the single choice 9007; option 0 is its
        // right answer A.
        assertEquals("9007", a.shownID())
        a.clickOption(0)
        waitFor("the written question") { a.shownID() == "9008" && a.mScrollType == 0 }
        val next = a.findViewById<TextView>(R.id.tv_next)
        val input = a.findViewById<EditText>(R.id.et_answer)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_et_pic_conainer).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.rv_answer_option).visibility)

        input.setText("   ")
        // Whitespace alone keeps next disabled; the saved answer2 is the typed text without its
        // outer spaces.
        assertFalse("blanks are no answer", next.isEnabled)
        input.setText(" 实践决定认识 ")
        assertTrue(next.isEnabled)
        next.performClick()

        val report = started<ExerciseReportActivity>(a)
        val written = a.mPaperArrList!![1].exItem.answer
        assertEquals("实践决定认识", written.answer2)
        assertEquals(2, written.type)
        // A written answer saves type 2 and answerStatus 2, which the report counts under 主观题
        // rather than right or wrong.
        assertEquals(2, written.answerStatus)
        assertEquals("正确(1)", report.findViewById<TextView>(R.id.tv_correct_count).text.toString())
        assertEquals("错误(0)", report.findViewById<TextView>(R.id.tv_error_count).text.toString())
        assertEquals("主观题(1)", report.findViewById<TextView>(R.id.tv_unknown_count).text.toString())
        assertEquals("主观题: 1题", report.findViewById<TextView>(R.id.tv_do_subjective).text.toString())

        // No question was got wrong, so there is no mistake to analyse.
        report.findViewById<View>(R.id.tv_err_analysis).performClick()
        assertEquals("恭喜您，没有错题!", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(report).peekNextStartedActivity())

        // The written question's cell opens the analysis of all questions at it: my text beside the reference.
        ExerciseMainActivity.lastTime = 0
        // Cell 1 is the written question; the analysis opened from it holds both questions and is
        // titled 查看解析, not 错题解析.
        clickRow(report.findViewById(R.id.recycler_view), 1)
        val analysis = started<ExerciseMainActivity>(report)
        waitFor("the analysed written question") { analysis.shownID() == "9008" }
        assertEquals("查看解析", analysis.text(R.id.tv_act_title))
        assertEquals(2, analysis.mPaperArrList!!.size)
        assertEquals("实践决定认识", analysis.text(R.id.tv_my_answer))
        assertEquals(View.GONE, analysis.findViewById<View>(R.id.ll_et_pic_conainer).visibility)
    }

    /** The question's page gets its pictures made tappable; one tapped (the JS bridge) opens in the image viewer. */
    @Test
    fun pictureTappedInTheQuestionPageOpensInTheViewer() {
        val a = startChapter(course = 0)
        val page = shadowOf(a.findViewById<WebView>(R.id.web_view_question))
        // The bridge is called only after the question's WebView has last loaded a URL containing
        // webInvokeApp.
        waitFor("the pictures made tappable") { page.lastLoadedUrl?.contains("webInvokeApp") == true }
        // The picture URL is built on the base address read from the system property named by
        // BackendStandIn.PROPERTY.
        val picture = System.getProperty(BackendStandIn.PROPERTY) + "/static/question.png"
        (page.getJavascriptInterface("zenratiaAndroid") as AppJsCallback).webInvokeApp(picture)
        val viewer = TabTestSupport.started<ExerciseImageActivity>(a)
        assertEquals(picture, viewer.intent.getStringExtra("arg"))
        viewer.findViewById<View>(R.id.photo_view).performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun writtenAnswerMayBeAPictureAlone() {
        val a = startChapter(course = 2)
        a.clickOption(0)
        waitFor("the written question") { a.shownID() == "9008" && a.mScrollType == 0 }

        // The add tile opens the gallery (storage allowed); the picture chosen there is uploaded.
        shadowOf(a.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        clickRow(a.findViewById(R.id.rv_grid), 0, R.id.iv_src)
        val gallery = shadowOf(a).nextStartedActivityForResult
        // The add tile asks the gallery with request code 5; the same intent is also the next
        // plain started activity.
        assertEquals(5, gallery.requestCode)
        assertEquals(gallery.intent.component, shadowOf(a).nextStartedActivity.component)
        val picture = File(a.cacheDir, "answer.png")
        // An 8 by 8 PNG in the cache directory is what the gallery hands back, through
        // PictureSelector.putIntentResult.
        FileOutputStream(picture).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val chosen = LocalMedia().apply { path = picture.absolutePath; realPath = picture.absolutePath }
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(chosen)))
        // uploading must be false as well as the URL set, so next is checked only after the upload
        // has ended; the tile after the picture stays the add tile, empty_add.
        waitFor("the picture uploaded") { a.imageDatas[0].fileUrl?.contains("/oss/") == true && !a.uploading }
        assertEquals("empty_add", a.imageDatas[1].localPath)
        assertTrue("a picture is an answer", a.findViewById<TextView>(R.id.tv_next).isEnabled)

        a.findViewById<View>(R.id.tv_next).performClick()
        val report = started<ExerciseReportActivity>(a)
        val written = a.mPaperArrList!![1].exItem.answer
        assertEquals(listOf(a.imageDatas[0].fileUrl), written.imgs)
        // A picture alone saves an empty answer2 with the picture's URL in imgs, and still counts
        // as a written answer, not as undone.
        assertEquals("", written.answer2)
        assertEquals("主观题(1)", report.findViewById<TextView>(R.id.tv_unknown_count).text.toString())
        assertEquals("未做(0)", report.findViewById<TextView>(R.id.tv_not_done_count).text.toString())
    }

    @Test
    fun leftChapterGoesOnAfterTheLastAnsweredQuestionAndKeepsItsAnswers() {
        // The first question answered right, then the screen left.
        val first = startChapter(course = 0)
        assertEquals("9001", first.shownID())
        first.clickOption(1)
        // submitStatus 1 on the first entry is waited for, so the answer is kept before
        // onBackPressed leaves the screen.
        waitFor("the answer kept") { first.mPaperArrList!![0].submitStatus == 1 }
        first.onBackPressed()
        assertTrue(first.isFinishing)
        // Leaving the half-done chapter also starts ExerciseReportActivity; the helper waits for
        // it and brings it up.
        started<ExerciseReportActivity>(first)

        // The chapter is half done and goes on at the second question, the first one's answer brought along.
        val list = Robolectric.buildActivity(ExerciseChapterListActivity::class.java).setup().get()
        waitFor("the card with the answer") { list.mExerciseCard?.answer?.size == 1 && list.treeViews.isNotEmpty() }
        // With the card carrying one saved answer, the chapter row shows (1/2) and 继续.
        assertEquals("(1/2)", list.treeViews[0].tv_rate!!.text.toString())
        assertEquals("继续", list.treeViews[0].tv_start_exercise!!.text.toString())
        ExerciseMainActivity.lastTime = 0
        list.treeViews[0].tv_start_exercise!!.performClick()
        val a = started<ExerciseMainActivity>(list)
        waitFor("the second question") { a.shownID() == "9002" && !a.param.flowID.isNullOrEmpty() }
        // Continuing sets isContinue and opens on question two; the first question's earlier
        // answer comes back as beforeAnswer.
        assertTrue(a.param.isContinue)
        assertEquals("2/", a.text(R.id.tv_question_position))
        assertEquals(listOf(1), a.mPaperArrList!![0].beforeAnswer.answer1)

        // Its answer completes the chapter: the report counts both.
        a.clickOption(0)
        val report = started<ExerciseReportActivity>(a)
        // The report counts the earlier right answer and this wrong one to 9002 together.
        assertEquals("正确(1)", report.findViewById<TextView>(R.id.tv_correct_count).text.toString())
        assertEquals("错误(1)", report.findViewById<TextView>(R.id.tv_error_count).text.toString())
        assertEquals("未做(0)", report.findViewById<TextView>(R.id.tv_not_done_count).text.toString())
    }

    @Test
    fun questionIsCollectedAndUncollectedAndItsNotesOpen() {
        val a = startChapter(course = 0)
        val id = a.shownID()!!
        // isCollection goes from 0 to 1 on collecting and to 2 on taking it back; each step is
        // polled since the toggle answers asynchronously.
        waitFor("the collect status") { a.curPaperQuestion.isCollection == 0 }
        a.findViewById<View>(R.id.iv_collect_exercise).performClick()
        waitFor("collected") { a.curPaperQuestion.isCollection == 1 }
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.iv_collect_exercise).performClick()
        waitFor("taken back") { a.curPaperQuestion.isCollection == 2 }
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast())

        // The note button opens the question's notes.
        a.findViewById<View>(R.id.tv_note).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(ExerciseNotesActivity::class.java.name, intent.component?.className)
        assertEquals(id, intent.getStringExtra("exerciseID"))
    }

    /**
     * With neither status nor text the intro stays unanswered; saved puts the answer in exItem,
     * otherwise in beforeAnswer, as one from an earlier visit.
     */
    private fun intro(status: Int?, text: String? = null, saved: Boolean = true): ExerciseIntro {
        val intro = ExerciseIntro()
        if (status == null && text == null) return intro
        val answer = PaperAnswerBean().apply { answerStatus = status; answer2 = text }
        if (saved) {
            intro.exItem = ExerciseItemBean().apply { this.answer = answer }
        } else {
            intro.beforeAnswer = answer
        }
        return intro
    }

    @Test
    fun countsOfTheCardAndTheReport() {
        // Right, wrong, a written answer with text, a written one left blank, one not reached, one answered earlier.
        val intros = listOf(intro(1), intro(0), intro(2, "text"), intro(2, ""), intro(null), intro(0, saved = false))
        // Six intros: right 1 (status 1), wrong 2 (status 0, saved and earlier), written 1 (status
        // 2 with text), not done 2 (the blank written one and the one not reached), done 4 (six
        // less two).
        val n = ExerciseUtil.computeNumber(intros)
        assertEquals(listOf(6, 1, 2, 1, 2, 4), listOf(n.allCount, n.correctCount, n.errorCount, n.unknownCount, n.notDoneCount, n.doneCount))

        // An answer still being sent counts on the report, not on the card (which holds the saved one).
        val sending = intro(0).apply { tmpAnswer = PaperAnswerBean().apply { answerStatus = 1 } }
        // With isReport, tmpAnswer's status 1 counts as right; the card counts the saved status 0
        // as wrong; a null list gives zero in all.
        assertEquals(1, ExerciseUtil.computeNumber(listOf(sending), isReport = true).correctCount)
        assertEquals(1, ExerciseUtil.computeNumber(listOf(sending)).errorCount)
        assertEquals(0, ExerciseUtil.computeNumber(null).allCount)
    }
}
