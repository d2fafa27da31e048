package com.dallalor.zenratia.ui.study

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.reqAppConfig
import com.dallalor.zenratia.db.AppDatabase
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.stubserver.jsonOf
import com.dallalor.zenratia.stubserver.str
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.pickPictures
import com.dallalor.zenratia.ui.TabTestSupport.picture
import com.dallalor.zenratia.ui.TabTestSupport.started
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.TipDialogActivity
import com.dallalor.zenratia.ui.study.catalog.StudyCatalogActivity
import com.dallalor.zenratia.ui.study.question.QuestionSubmitActivity
import com.easefun.polyvsdk.video.PolyvVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A bought course's catalog loads from the stand-in and plays the chosen lesson; heartbeat, study records, collecting, asking. */
@RunWith(RobolectricTestRunner::class)
class StudyCatalogTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    private val opened = ArrayList<ActivityController<StudyCatalogActivity>>()

    @Before
    fun setUp() {
        StudyCatalogActivity.activeVideo = null
    }

    /** Closes the catalogs, so they take no heartbeat of a later test for theirs. */
    @After
    fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
    }

    /** The catalog of the seed user's course, opened at a lesson (its catalog content ID). */
    private fun open(prodContentID: String = "5002"): StudyCatalogActivity {
        val info = ProdStudyInfo().apply { prodID = "1001"; specID = "10011"; contentType = "6"; this.prodContentID = prodContentID }
        val intent = Intent().putExtra("arg", info).putExtra("arg1", false)
        val controller = Robolectric.buildActivity(StudyCatalogActivity::class.java, intent).setup()
        opened.add(controller)
        waitFor("the catalog") { StudyCatalogActivity.activeVideo != null }
        return controller.get()
    }

    private fun player(activity: StudyCatalogActivity) = activity.findViewById<PolyvVideoView>(R.id.polyv_video_view)

    /** On mobile data (the test machine's network) the video waits behind the data prompt until the user allows it. */
    private fun playOnMobileData(activity: StudyCatalogActivity) {
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.flow_play_layout).visibility)
        activity.findViewById<View>(R.id.flow_play_button).performClick()
        waitFor("the video to play") { player(activity).isPlaying }
    }

    private fun playDevices() = BackendStandIn.store.objs("playDevices")

    @Test
    fun catalogOpensAtTheChosenLessonAndPlaysIt() {
        // The server's default clarity (video_clear) applies once the video is prepared.
        // (Loaded as at the app's start: a load an earlier test left unfinished or done is not waited for.)
        NetDataManager.reqAppConfigIng = false
        NetDataManager.hasReqAppConfig = false
        NetDataManager.reqAppConfig()
        waitFor("the app's settings") { NetDataManager.hasReqAppConfig }
        assertEquals(1, NetDataManager.videoBitrate)
        val activity = open()
        assertEquals("1.2 核心概念", StudyCatalogActivity.activeVideo!!.prodContentName)
        assertEquals("v1001_2", StudyCatalogActivity.activeVideo!!.videoID)
        // The catalog's tabs follow the content types: video, document, paper, and the course's lives.
        assertEquals(listOf("视频", "资料", "试卷", "直播"), activity.catalogFragment.tabs)
        val player = player(activity)
        assertFalse(player.isPlaying)
        playOnMobileData(activity)
        assertEquals(1, player.bitRate)

        // A long press plays at double speed until it is released.
        val down = SystemClock.uptimeMillis()
        player.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2f, player.speed)
        player.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100f, 100f, 0))
        assertEquals(1f, player.speed)
    }

    @Test
    fun anotherDevicePlayingAsksFirstAndLaterKicksThisOneOff() {
        // Another device of the user plays.
        BackendStandIn.store.add("playDevices", jsonOf("token" to "another-device"), BackendStandIn.store.find("users", "ID", "501"))
        // The first lesson: it has no question popping up in the half minute played.
        val activity = open("5001")
        val asking = { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<View>(com.dallalor.core.R.id.tv_choose_right) != null } }
        waitFor("the question") { asking() != null }
        val ask = asking()!!
        assertFalse(player(activity).isPlaying)

        // Playing on here takes the play from the other device.
        ask.findViewById<View>(com.dallalor.core.R.id.tv_choose_right).performClick()
        waitFor("this device to take the play") { playDevices().singleOrNull()?.str("token").let { it != null && it != "another-device" } }
        playOnMobileData(activity)

        // The other device takes it back: the next heartbeat (every 30 s) stops this one.
        playDevices().single().addProperty("token", "another-device")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor("the kick-off") { shadowOf(activity).peekNextStartedActivity()?.component?.className == TipDialogActivity::class.java.name }
        assertFalse(player(activity).isPlaying)
    }

    @Test
    fun aSessionRecordedOfflineIsKeptAndSentWhenTheCatalogLoads() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val dao = AppDatabase.getInstance().studyRecordDao()
        // Records an earlier test's screens left unsent are not this test's.
        dao.getAll()?.forEach { dao.delete(it) }
        GlobalScopeNetManager.recordStudyFlow(ReqStudyFlowBean().apply {
            prodID = "1001"; prodSpecsDetailID = "10011"; videoID = "v1001_1"; flowStartTime = "2026-12-16 09:00:00"; duration = 300
        })
        assertEquals(listOf("v1001_1"), dao.getAll()!!.map { it.videoID })

        shadowOf(connectivity).setActiveNetworkInfo(network)
        open()
        waitFor("the record sent") { dao.getAll().isNullOrEmpty() }
        val flow = BackendStandIn.store.objs("studyFlows").single { it.str("userID") == "501" }
        assertEquals("1.1 导学", flow.str("contentName"))
        assertEquals("300", flow.str("duration"))
    }

    @Test
    fun theLessonIsCollectedAndAQuestionAskedAboutIt() {
        val activity = open("5001")
        val collect = activity.findViewById<View>(R.id.iv_video_collect_port)
        collect.performClick()
        waitFor("the collect answer") { StudyCatalogActivity.activeVideo!!.isCollect == 1 }
        assertTrue(BackendStandIn.store.objs("collects").any { it.str("targetID") == "5001" && it.str("userID") == "501" })
        collect.performClick()
        waitFor("the uncollect answer") { StudyCatalogActivity.activeVideo!!.isCollect == 0 }

        activity.findViewById<View>(R.id.tv_video_ask_teacher).performClick()
        val ask = started<QuestionSubmitActivity>(activity)
        ask.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("请完善您的反馈信息", ShadowToast.getTextOfLatestToast())
        ask.findViewById<EditText>(R.id.et_input).setText("为什么这里可以交换积分次序？")
        ask.findViewById<View>(R.id.tv_submit).performClick()
        waitFor("the question saved") { ask.isFinishing }
        val q = BackendStandIn.store.objs("videoQuestions").single()
        assertEquals("为什么这里可以交换积分次序？", q.str("content"))
        assertEquals("5001", q.str("contentID"))
        assertEquals("10011", q.str("prodDetailID"))
    }

    /** The upload signature can't be had (the server out of reach): the waiting layer closes, and once the server answers the question goes with its picture. */
    @Test
    fun aQuestionWithAPictureIsAskedAgainAfterTheSignatureFailed() {
        val activity = open("5001")
        activity.findViewById<View>(R.id.tv_video_ask_teacher).performClick()
        val ask = started<QuestionSubmitActivity>(activity)
        pickPictures(ask, listOf(picture(ask.cacheDir, "question.png"))) { clickRow(ask.findViewById(R.id.rv_grid), 0, R.id.iv_src) }
        waitFor("the picture compressed") { synchronized(ask.compressList) { ask.compressList.size == 1 } }
        ask.findViewById<EditText>(R.id.et_input).setText("图中这一步怎么来的？")

        val backend = System.getProperty(BackendStandIn.PROPERTY)
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:1")
        ask.findViewById<View>(R.id.tv_submit).performClick()
        waitFor("the signature failed") { ShadowToast.getTextOfLatestToast() == "获取上传签名失败" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        System.setProperty(BackendStandIn.PROPERTY, backend)
        ask.findViewById<View>(R.id.tv_submit).performClick()
        waitFor("the question saved") { ask.isFinishing }
        assertTrue(BackendStandIn.store.objs("videoQuestions").single().get("fileArr").asJsonArray.single().asString.contains("/oss/"))
    }
}
