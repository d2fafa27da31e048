package com.dallalor.zenratia.ui.study

import android.widget.TextView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.net.repository.StudyRepository
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.study.statistics.StudyDataActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J31: a recorded video session shows in the study statistics' totals. */
@RunWith(RobolectricTestRunner::class)
class StudyStatisticsTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun aRecordedSessionCountsInTheTotals() {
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
    }
}
