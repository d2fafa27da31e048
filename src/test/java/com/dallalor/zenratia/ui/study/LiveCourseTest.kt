package com.dallalor.zenratia.ui.study

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.stubserver.str
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.layOut
import com.dallalor.zenratia.ui.TabTestSupport.started
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.ui.study.live.LiveCourseListActivity
import com.dallalor.zenratia.ui.study.live.LiveCourseStatisticsActivity
import com.dallalor.zenratia.ui.study.live.LivePlaybackDialog
import com.google.gson.JsonParser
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

/** The live course list shows the lives of the user's courses from the stand-in, its calendar marking the days with
 * lives; a live on now enters its room, a past one its playbacks; the statistics list the lives by day and name their figures. */
@RunWith(RobolectricTestRunner::class)
class LiveCourseTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    private fun list(): LiveCourseListActivity {
        val activity = Robolectric.buildActivity(LiveCourseListActivity::class.java).setup().get()
        waitFor("the lives") { activity.datas.isNotEmpty() }
        return activity
    }

    /** Taps the live's button (enter the room, or watch the playback). */
    private fun tapLiveButton(activity: LiveCourseListActivity) =
        clickRow(activity.findViewById(R.id.recycler_view), 0, R.id.tv_live_btn)

    /** The seed's live, set to run from minutes before to minutes after now (the list's status follows the times). */
    private fun live(fromMinutes: Int, toMinutes: Int) = BackendStandIn.store.find("lives", "ID", "9601")!!.apply {
        val now = AppUtil.getServerTime()
        addProperty("beginTime", TimeUtil.getyMdHmsFormatStr(now + fromMinutes * 60_000L))
        addProperty("endTime", TimeUtil.getyMdHmsFormatStr(now + toMinutes * 60_000L))
    }

    @Test
    fun liveCoursesOfTheUsersProductsList() {
        val activity = list()
        assertEquals(listOf("数学直播答疑"), activity.datas.map { it.liveName })
        // The calendar marks the days with lives of the month it first shows, no day tapped.
        waitFor("the month's marks") { activity.schemeDateMap.values.any { it.scheme?.startsWith("有事件") == true } }
    }

    /** 直播统计, opened from the list: each of the header's three figures has its caption under it, and each day's lives one head;
     * its 未到课 filter lists the lives the header counts. */
    @Test
    fun theStatisticsNameTheirFiguresAndHeadEachDayOnce() {
        // Test data: after today's evening live, one of tomorrow and one begun at midnight.
        val live = BackendStandIn.store.find("lives", "ID", "9601")!!
        val today = live.str("liveDate")!!
        val tomorrow = LocalDate.parse(today).plusDays(1).toString()
        for ((id, day, time) in listOf(Triple("9611", tomorrow, "19:00:00"), Triple("9612", today, "00:00:00")))
            BackendStandIn.store.list("lives").add(live.deepCopy().apply { addProperty("ID", id); addProperty("liveID", id); addProperty("liveDate", day); addProperty("beginTime", "$day $time") })
        val activity = list()
        activity.findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()
        val stats = started<LiveCourseStatisticsActivity>(activity)
        waitFor("the figures and lives") { stats.statisticsBean != null && stats.datas.size == 5 }
        val figures = stats.tv_live_no_class.parent as ViewGroup
        val header = figures.parent as ViewGroup
        val captions = header.getChildAt(header.indexOfChild(figures) + 1) as ViewGroup
        assertEquals(listOf(stats.tv_live_no_class, stats.tv_live_in_class, stats.tv_live_rate), figures.children.toList())
        assertEquals(listOf("未到课", "已到课", "到课率"), captions.children.map { (it as TextView).text.toString() }.toList())
        val rv = stats.findViewById<RecyclerView>(R.id.recycler_view)
        layOut(rv, 8000)
        val heads = (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_live_date)?.takeIf { d -> d.isShown }?.text?.toString() }
        // With the seed's lives of yesterday and tomorrow.
        assertEquals(listOf(LocalDate.parse(today).minusDays(1).toString(), today, tomorrow).map { LocalDate.parse(it).run { "${year}年${monthValue}月${dayOfMonth}日" } }, heads)

        // 未到课: the lives begun and not attended (none is), not tomorrow's.
        stats.ll_live_user_status.performClick()
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view), 2)
        waitFor("the missed lives") { stats.reqBean.status == 2 && stats.datas.isNotEmpty() }
        assertEquals(stats.statisticsBean!!.notInClassNum, stats.datas.size)
        assertTrue(stats.datas.none { it.liveID == "9611" })
    }

    @Test
    fun aLiveOnNowSignsInToTheLiveScene() {
        live(-10, 60)
        val activity = list()
        assertEquals(1, activity.datas[0].liveStatus)
        tapLiveButton(activity)
        // A live not ended shows no attendance.
        val row = activity.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView
        assertFalse(row.findViewById<View>(R.id.tv_course_status).isShown)
        // The course is bought (no trial limit); the live scene is a stand-in of the cloud service, which can't be reached.
        waitFor("the live scene") { ShadowToast.getTextOfLatestToast()?.startsWith("直播 ") == true }
        assertEquals("直播 live cloud service unavailable", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPastLivesPlaybacksArePickedAndOpen() {
        live(-180, -60).addProperty("liveVideoBackNum", 2)
        val playbacks = BackendStandIn.store.list("livePlaybacks")
        // One kept in the live cloud (room-channel-video), one as a course video.
        playbacks.add(JsonParser.parseString("""{"ID": "1", "liveID": "9601", "videoName": "答疑回放（上）", "videoID": "5005", "videotargetID": "room-ch9601-pb1"}"""))
        playbacks.add(JsonParser.parseString("""{"ID": "2", "liveID": "9601", "videoName": "答疑回放（下）", "videoID": "5002", "videotargetID": "v1001_2"}"""))
        val activity = list()
        assertEquals(3, activity.datas[0].liveStatus)
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)

        tapLiveButton(activity)
        waitFor("the playbacks") { ShadowDialog.getLatestDialog() is LivePlaybackDialog }
        var dialog = ShadowDialog.getLatestDialog() as LivePlaybackDialog
        assertEquals(listOf("答疑回放（上）", "答疑回放（下）"), dialog.playbackList.map { it.videoName })
        // The cloud one signs in to the playback scene (the stand-in answers that the cloud can't be reached).
        clickRow(dialog.findViewById<RecyclerView>(R.id.rv_data_items), 0)
        waitFor("the playback scene") { ShadowToast.getTextOfLatestToast()?.startsWith("回放 ") == true }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("回放 live cloud service unavailable"))

        // The course video opens in the course's catalog at that video.
        tapLiveButton(activity)
        dialog = ShadowDialog.getLatestDialog() as LivePlaybackDialog
        clickRow(dialog.findViewById<RecyclerView>(R.id.rv_data_items), 1)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(StudyCatalogActivity::class.java.name, started.component!!.className)
        val info = started.getSerializableExtra("arg") as ProdStudyInfo
        assertEquals(listOf("1001", "10011", "v1001_2", "5002"), listOf(info.prodID, info.specID, info.videoID, info.prodContentID))
    }
}
