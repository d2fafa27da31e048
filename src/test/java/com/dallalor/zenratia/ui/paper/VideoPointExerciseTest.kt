package com.dallalor.zenratia.ui.paper

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.FragmentHostActivity
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.loadUserInfo
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.paper.video_point.VideoPointExerciseActivity
import com.dallalor.zenratia.ui.study.ProdStudyInfo
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration

/** The questions a lesson's video stops for, answered and marked, then their parse. */
@RunWith(RobolectricTestRunner::class)
class VideoPointExerciseTest {

    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @Before
    fun setUp() {
        loadUserInfo()
        StudyCatalogActivity.activeVideo = null
        VideoPointExerciseActivity.lastTime = 0
    }

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Opens lesson 5002's questions [first] and [second] as the video does, once the first one's four options show. */
    private fun openTwoQuestions(first: String, second: String, doType: Int): VideoPointExerciseActivity {
        val host = Robolectric.buildActivity(FragmentHostActivity::class.java).setup().get()
        VideoPointExerciseActivity.start(host, "5002", arrayListOf(first, second), doType)
        val ex = Robolectric.buildActivity(VideoPointExerciseActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val options = ex.findViewById<RecyclerView>(R.id.rv_answer_option)
        waitFor("the first question") { ex.mPaperArrList?.size == 2 && (options.adapter?.itemCount ?: 0) == 4 }
        return ex
    }

    @Test
    fun lessonVideoStopsForItsQuestionWhichIsAnsweredAndParsed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val info = ProdStudyInfo().apply { prodID = "1001"; specID = "10011"; contentType = "6"; prodContentID = "5002" }
        val catalog = Robolectric.buildActivity(StudyCatalogActivity::class.java, Intent().putExtra("arg", info)).setup().get()
        // On mobile data the player asks first; the user lets it play.
        waitFor("the mobile data prompt") { catalog.findViewById<View>(R.id.flow_play_layout).visibility == View.VISIBLE }
        catalog.findViewById<View>(R.id.flow_play_button).performClick()
        waitFor("the lesson's point questions") { catalog.videoExerciseList?.size == 1 }
        // The video plays on to the question's second (60).
        var started: Intent? = null
        for (second in 0 until 90) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            started = generateSequence { shadowOf(catalog).nextStartedActivity }
                .firstOrNull { it.component?.className == VideoPointExerciseActivity::class.java.name }
            if (started != null) break
        }
        assertEquals("5002", started!!.getStringExtra("arg"))
        assertEquals(arrayListOf("9001"), started.getStringArrayListExtra("arg1"))

        val ex = Robolectric.buildActivity(VideoPointExerciseActivity::class.java, started).setup().get()
        val options = ex.findViewById<RecyclerView>(R.id.rv_answer_option)
        waitFor("the question") { (options.adapter?.itemCount ?: 0) == 4 }
        assertEquals("提交答案", text(ex, R.id.tv_next))
        // The only question: a choice sends it, and its parse follows.
        clickRow(options, 1)
        waitFor("the parse") { ex.doType == 1 }
        assertEquals("正确答案: B", text(ex, R.id.tv_standard_answer))
        assertEquals("继续看视频", text(ex, R.id.tv_next))
        ex.findViewById<View>(R.id.tv_next).performClick()
        assertEquals(true, ex.isFinishing)
        // Back in the video, the answered question has been shown once and won't stop it again.
        waitFor("the lesson's questions again") { catalog.videoExerciseList?.firstOrNull()?.showCount == 1 }
    }

    @Test
    fun everyQuestionMustBeAnsweredThenTheRightOnesAreCounted() {
        val ex = openTwoQuestions("9003", "9004", 0)
        val options = ex.findViewById<RecyclerView>(R.id.rv_answer_option)
        // Not skippable: no back button, and back does nothing while answering.
        assertEquals(View.INVISIBLE, ex.findViewById<View>(R.id.tv_back).visibility)
        ex.onBackPressed()
        assertFalse(ex.isFinishing)

        // 9003 (multiple choice, A and C right) answered with A alone.
        clickRow(options, 0)
        assertEquals("下一题", text(ex, R.id.tv_next))
        ex.findViewById<View>(R.id.tv_next).performClick()
        assertEquals("9004", ex.curPaperQuestion.ID)
        assertEquals("提交答案", text(ex, R.id.tv_next))
        // The last one not answered yet: nothing is sent.
        ex.findViewById<View>(R.id.tv_next).performClick()
        assertEquals("你还有题未完成作答", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        clickRow(options, 0)
        waitFor("the choice to be kept") { ex.curPaperQuestion.answer != null }
        ex.findViewById<View>(R.id.tv_next).performClick()
        waitFor("the marks") { ShadowDialog.getLatestDialog()?.findViewById<View>(com.dallalor.core.R.id.tv_dialog_content) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("您本次作答，正确1道题，错误1题，是否查看解析",
            dialog.findViewById<TextView>(com.dallalor.core.R.id.tv_dialog_content).text.toString())
        dialog.findViewById<View>(com.dallalor.core.R.id.tv_choose_right).performClick()

        // The parse starts again at the first question, marked wrong, with the right answer.
        assertEquals(1, ex.doType)
        assertEquals("9003", ex.curPaperQuestion.ID)
        assertEquals(0, ex.curPaperQuestion.answer.answerStatus)
        assertEquals("正确答案: A,C", text(ex, R.id.tv_standard_answer))
        // Its one answer, this wrong one, makes its error rate.
        waitFor("the error rate") { text(ex, R.id.tv_err_rate).isNotEmpty() }
        assertEquals("答错率: 100%", text(ex, R.id.tv_err_rate))
        assertEquals(View.VISIBLE, ex.findViewById<View>(R.id.tv_back).visibility)
    }

    /** A written question, which has nothing to choose here, does not hold back the set's submission. */
    @Test
    fun aSetWithAWrittenQuestionIsSubmittedAndOnlyTheChoicesAreMarked() {
        val ex = openTwoQuestions("9003", "9008", 0)
        val options = ex.findViewById<RecyclerView>(R.id.rv_answer_option)
        // 9003 (multiple choice, A and C right) answered with A alone, then on to the written 9008.
        clickRow(options, 0)
        ex.findViewById<View>(R.id.tv_next).performClick()
        assertEquals("9008", ex.curPaperQuestion.ID)
        assertEquals("提交答案", text(ex, R.id.tv_next))
        ex.findViewById<View>(R.id.tv_next).performClick()
        waitFor("the marks") { ShadowDialog.getLatestDialog()?.findViewById<View>(com.dallalor.core.R.id.tv_dialog_content) != null }
        assertEquals("您本次作答，正确0道题，错误1题，是否查看解析",
            ShadowDialog.getLatestDialog().findViewById<TextView>(com.dallalor.core.R.id.tv_dialog_content).text.toString())
        // Both questions were sent, the written one unmarked (2).
        val sent = BackendStandIn.store.objs("videoAnswers").single().getAsJsonArray("question").map { it.asJsonObject }
        assertEquals(listOf("9003" to 0, "9008" to 2), sent.map { it.get("ID").asString to it.get("status").asInt })
    }

    /** A written question after a choice question shows none of the choice's options. */
    @Test
    fun aWrittenQuestionAfterAChoiceShowsNoOptions() {
        val ex = openTwoQuestions("9003", "9008", 1)
        val options = ex.findViewById<RecyclerView>(R.id.rv_answer_option)
        // 9003 (multiple choice) answered with A, then on to 9008, answered in writing.
        clickRow(options, 0)
        ex.findViewById<View>(R.id.tv_next).performClick()
        assertEquals("9008", ex.curPaperQuestion.ID)
        assertEquals(View.GONE, options.visibility)
    }
}
