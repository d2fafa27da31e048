/*
 * Robolectric tests of the homework flows, each logged in through TabTestSupport.login(). A list
 * fragment is hosted, or a detail activity is built from an intent, and waitFor polls until the
 * server replies have filled fragment fields. Screens are never launched by clicks: the intent a
 * click records is read from the shadow activity and passed to Robolectric.buildActivity by hand.
 * The third test points BackendStandIn.PROPERTY at an unreachable address and then sets it back,
 * so the order of those steps matters.
 */
package com.dallalor.zenratia.ui.homework

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.pickPictures
import com.dallalor.zenratia.ui.TabTestSupport.picture
import com.dallalor.zenratia.ui.TabTestSupport.host
import com.dallalor.zenratia.ui.TabTestSupport.layOut
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.homework.calendar.WorkDetailMonthView
import com.dallalor.zenratia.ui.homework.calendar.WorkMonthView
import com.dallalor.zenratia.ui.homework.detail.HomeWorkDetailActivity
import com.dallalor.zenratia.ui.homework.detail.HomeWorkDetailFragment
import com.dallalor.zenratia.ui.homework.detail.HomeWorkPaperFragment
import com.dallalor.zenratia.ui.homework.list.HomeWorkListFragment
import com.dallalor.zenratia.ui.homework.list.HomeWorkListGroupFragment
import com.dallalor.zenratia.util.AppUtil
import com.haibin.calendarview.CalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** Today's unsubmitted homework lists and opens (the calendars drawn by the app's day views); a written answer is submitted and
 * shows as the user's own, its day done on the calendar; a homework's practice opens its questions and, handed in, shows as submitted. */
@RunWith(RobolectricTestRunner::class)
class HomeWorkTest {
    @get:Rule
    val standIn = StandInRule()

    /** The month page the calendar in the view shows, laid out. */
    private fun monthPage(root: View): View =
        root.findViewById<CalendarView>(R.id.calendar_view).also { layOut(it) }.monthViewPager.getChildAt(0)

    @Test
    fun homeworkOpensAndAnAnswerIsSubmitted() {
        login()
        // The group fragment is hosted on its own. Its fragmentList holds the list pages, and
        // index 0 is the not-submitted list.
        val group = host(HomeWorkListGroupFragment())
        val notSubmitted = group.fragmentList[0] as HomeWorkListFragment
        // Both the fragment's view and its adapter data must be present before the rows are read.
        waitFor("today's homework not submitted") { notSubmitted.view != null && notSubmitted.adapter.data.isNotEmpty() }
        assertEquals(listOf("函数与极限课后作业"), notSubmitted.adapter.data.map { it.title })
        // Its row names its class.
        val rows = notSubmitted.requireView().findViewById<RecyclerView>(R.id.recycler_view).also { layOut(it) }
        // The row view only exists after layOut, so the row list is laid out before its holder at
        // position 0 is read.
        assertEquals("2027考研数学一班", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_home_work_class_name).text.toString())
        // Both calendars draw their days with the app's own day views (未完成 red, 没任务 grey).
        assertTrue(monthPage(group.requireView()) is WorkMonthView)
        // The calendar: today (selected) 未完成, a day of the month without homework 没任务.
        fun scheme(day: String) = group.schemeDateMap.values.firstOrNull { "%d-%02d-%02d".format(it.year, it.month, it.day) == day }?.scheme
        // Picks a day of the same month other than mDate: the day before, or, on the 1st, the 3rd
        // (2027-03-01 gives 2027-03-03). LocalDate.toString() produces the same yyyy-MM-dd form
        // that scheme compares.
        val noWork = LocalDate.parse(group.mDate).let { if (it.dayOfMonth > 1) it.minusDays(1) else it.plusDays(2) }.toString()
        // Today's mark carries the 选中 suffix because today is the selected day; the poll waits
        // until the month's schemes have loaded.
        waitFor("the month's days") { scheme(group.mDate) == "未完成选中" }
        assertEquals("没任务", scheme(noWork))
        clickRow(notSubmitted.requireView().findViewById(R.id.recycler_view), 0)
        // The click only records the intent, so the detail activity is built from it by hand.
        val intent = shadowOf(group.requireActivity()).nextStartedActivity
        val activity = Robolectric.buildActivity(HomeWorkDetailActivity::class.java, intent).setup().get()
        // The detail fragment is awaited both in fragmentList and with its view, since
        // requireView() below throws without a view.
        waitFor("the homework pages") { activity.fragmentList.firstOrNull() is HomeWorkDetailFragment && activity.fragmentList[0].view != null }
        val page = activity.fragmentList[0] as HomeWorkDetailFragment
        assertTrue(monthPage(activity.window.decorView) is WorkDetailMonthView)
        // The opened homework's ID is 9901, the same value passed as "arg2" in the third test.
        assertEquals("9901", page.homeworkDetailInfo.ID)
        val root = page.requireView()
        assertEquals("完成教材习题1-5。", root.findViewById<TextView>(R.id.tv_work_content).text.toString())

        root.findViewById<EditText>(R.id.et_input).setText("第1题：极限为1。")
        root.findViewById<TextView>(R.id.tv_submit).performClick()
        // ownSubmit stays null until the server accepts the answer, so its appearance marks a
        // finished submission.
        waitFor("the submission") { page.homeworkDetailInfo.ownSubmit != null }
        assertEquals("第1题：极限为1。", page.homeworkDetailInfo.ownSubmit.content)
        assertFalse(page.homeworkDetailInfo.ownSubmit.ID.isNullOrEmpty())
        // Submitting also changes today's mark on the group's calendar to 已完成, still with the
        // selected suffix.
        waitFor("today done") { scheme(group.mDate) == "已完成选中" }
    }

    @Test
    fun aHomeworksPracticeOpensItsQuestions() {
        login()
        // The practice homework is tomorrow's (its group's page of that day).
        val tomorrow = TimeUtil.getyMdForamtStr(AppUtil.getServerTime() + 24 * 3600 * 1000L)
        val intent = Intent().putExtra("arg", "9900").putExtra("arg1", tomorrow).putExtra("arg2", "9902")
        val activity = Robolectric.buildActivity(HomeWorkDetailActivity::class.java, intent).setup().get()
        waitFor("the practice page") { activity.fragmentList.any { it is HomeWorkPaperFragment && it.view != null && it.papers.isNotEmpty() } }
        val page = activity.fragmentList.first { it is HomeWorkPaperFragment } as HomeWorkPaperFragment
        assertEquals("练习题: 2道", page.papers[0].name)
        assertEquals("班级: 2027考研数学一班", activity.findViewById<TextView>(R.id.tv_class_name).text.toString())
        clickRow(page.requireView().findViewById(R.id.rv_work_paper), 0)
        // peekNextStartedActivity leaves the intent in the queue, so the nextStartedActivity call
        // on the next line still gets it.
        waitFor("the practice started") { shadowOf(activity).peekNextStartedActivity() != null }
        val practice = Robolectric.buildActivity(ExerciseMainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // Each paper entry must have its exItem loaded, not just the list itself, before the IDs
        // are mapped.
        waitFor("its questions") { practice.mPaperArrList?.all { it.exItem != null } == true }
        assertEquals(listOf("9003", "9004"), practice.mPaperArrList!!.map { it.exItem.ID })

        // One answered and the practice handed in: the homework, opened again, shows it submitted.
        waitFor("the options idle") { practice.mScrollType == 0 }
        clickRow(practice.findViewById(R.id.rv_answer_option), 0)
        practice.findViewById<TextView>(R.id.tv_next).performClick()
        // The answer counts as saved once hasSubmitted turns true after the answer and 下一题 taps.
        waitFor("the answer saved") { practice.hasSubmitted }
        practice.findViewById<TextView>(R.id.tv_submit).performClick()
        // The confirm button lives in a dialog from the core module; the code waits until the
        // latest dialog contains it before tapping.
        waitFor("the hand-in prompt") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(com.dallalor.core.R.id.tv_choose_right) != null }
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.dallalor.core.R.id.tv_choose_right).performClick()
        waitFor("the practice handed in") { practice.isFinishing }
        // The same intent is reused, so the same homework is opened again. Its paper row should
        // now read 查看.
        val again = Robolectric.buildActivity(HomeWorkDetailActivity::class.java, intent).setup().get()
        waitFor("the practice page") { again.fragmentList.any { it is HomeWorkPaperFragment && it.view != null && it.papers.isNotEmpty() } }
        val rows = (again.fragmentList.first { it is HomeWorkPaperFragment } as HomeWorkPaperFragment).requireView().findViewById<RecyclerView>(R.id.rv_work_paper)
        // The rows are laid out on every poll, so a holder exists once the refreshed data has been
        // bound.
        waitFor("the practice submitted") { layOut(rows); rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_exercise_do)?.text?.toString() == "查看" }
    }

    /** The upload signature can't be had (the server out of reach): once the server answers, a second tap sends the answer with its picture. */
    @Test
    fun anAnswerWithAPictureIsSentAgainAfterTheSignatureFailed() {
        login()
        val intent = Intent().putExtra("arg", "9900").putExtra("arg1", TimeUtil.getyMdForamtStr(AppUtil.getServerTime())).putExtra("arg2", "9901")
        val activity = Robolectric.buildActivity(HomeWorkDetailActivity::class.java, intent).setup().get()
        waitFor("the homework page") { activity.fragmentList.firstOrNull() is HomeWorkDetailFragment && activity.fragmentList[0].view != null }
        val page = activity.fragmentList[0] as HomeWorkDetailFragment
        val root = page.requireView()

        // A picture picked in the gallery.
        pickPictures(activity, listOf(picture(activity.cacheDir, "homework.png")), requestCode = null) {
            clickRow(root.findViewById(R.id.rv_grid_image_upload), 0, R.id.iv_src)
        }
        // Submitting needs the compressed path, so the test waits for compression first.
        waitFor("the picture compressed") { page.imageDatas[0].compressPath != null }

        // The backend address is kept so it can be put back after the failing call.
        val backend = System.getProperty(BackendStandIn.PROPERTY)
        // Port 1 on loopback has nothing listening, so the request for the upload signature fails
        // to connect.
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:1")
        val submit = root.findViewById<TextView>(R.id.tv_submit)
        submit.performClick()
        waitFor("the signature failed") { ShadowToast.getTextOfLatestToast() == "获取上传签名失败" }
        // The address is restored before the second tap, so that tap reaches the backend again.
        System.setProperty(BackendStandIn.PROPERTY, backend)
        submit.performClick()
        waitFor("the submission") { page.homeworkDetailInfo.ownSubmit != null }
        // Exactly one image URL is expected, and it must contain "/oss/", meaning the picture was
        // uploaded before the answer was sent.
        assertTrue(page.homeworkDetailInfo.ownSubmit.imgArr.single().contains("/oss/"))
    }
}
