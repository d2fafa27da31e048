package com.dallalor.zenratia.ui.study

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.net.repository.StudyRepository
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.study.statistics.StudyDataActivity
import com.dallalor.zenratia.ui.study.statistics.StudyFlowAdapter
import com.dallalor.zenratia.ui.study.statistics.StudyRecordFlowActivity
import com.dallalor.zenratia.widget.calendar.DateRangeSelectDialog
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** A recorded video session shows in the study statistics' totals and charts and in the study record flow. */
@RunWith(RobolectricTestRunner::class)
class StudyStatisticsTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun aRecordedSessionCountsInTheTotalsTheChartsAndTheFlow() {
        login()
        // Ten minutes of the first lesson, recorded as the player's study flow is.
        val flow = ReqStudyFlowBean().apply { prodID = "1001"; prodSpecsDetailID = "10011"; videoID = "v1001_1"; duration = 600 }
        val resp = runBlocking { StudyRepository.getInstance().recordStudyFlow(flow) }
        assertTrue(resp.message, resp.isSuccess())

        val activity = Robolectric.buildActivity(StudyDataActivity::class.java).setup().get()
        val total = activity.findViewById<TextView>(R.id.tv_total_study_duration)
        waitFor("the totals") { total.text.isNotEmpty() }
        assertEquals("10", total.text.toString())
        assertEquals("1", activity.findViewById<TextView>(R.id.tv_login_count).text.toString())

        // The duration chart: a line per kind over the last 7 days, the ten video minutes on today (the app's day
        // is China's, the stand-in's the machine's: today's point may be the last or the one before).
        val duration = activity.findViewById<LineChart>(R.id.line_chart_duration)
        waitFor("the duration chart") { duration.data != null }
        assertEquals(listOf("做题", "视频", "资料", "直播"), duration.data.dataSets.map { it.label })
        val video = duration.data.dataSets[1]
        assertEquals(7, video.entryCount)
        assertEquals(10f, (0 until 7).sumOf { video.getEntryForIndex(it).y.toDouble() }.toFloat())
        // The exercise chart: no answers yet.
        val exercises = activity.findViewById<LineChart>(R.id.line_chart_ex_number)
        waitFor("the exercise chart") { exercises.data != null }
        assertEquals(List(7) { 0f }, (0 until 7).map { exercises.data.dataSets[0].getEntryForIndex(it).y })
        // Over the last 30 days instead.
        activity.findViewById<View>(R.id.tv1_near_30day).performClick()
        waitFor("the 30-day chart") { duration.data.dataSets[1].entryCount == 30 }
        assertEquals(10f, (0 until 30).sumOf { duration.data.dataSets[1].getEntryForIndex(it).y.toDouble() }.toFloat())

        // A range of one's own is picked on the calendar: none picked is refused.
        activity.findViewById<View>(R.id.tv1_near_self).performClick()
        val calendar = ShadowDialog.getLatestDialog() as DateRangeSelectDialog
        calendar.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast())
        assertTrue(calendar.isShowing)

        // The study record flow lists the session, newest first before one of last month stored after it (test data).
        BackendStandIn.store.list("studyFlows").add(JsonParser.parseString("""{"userID": "501", "contentTypeTxt": "文档",
            "contentName": "数学复习计划", "createdAt": "${LocalDate.now().minusDays(40)} 09:00:00"}"""))
        val flows = Robolectric.buildActivity(StudyRecordFlowActivity::class.java).setup().get()
        val adapter = flows.findViewById<RecyclerView>(R.id.recycler_view).adapter as StudyFlowAdapter
        waitFor("the flow") { adapter.data.isNotEmpty() }
        assertEquals(listOf("视频" to "1.1 导学", "文档" to "数学复习计划"), adapter.data.map { it.contentTypeTxt to it.contentName })
    }
}
