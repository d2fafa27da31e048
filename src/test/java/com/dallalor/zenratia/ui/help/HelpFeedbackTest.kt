package com.dallalor.zenratia.ui.help

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.flowlayout.TagFlowLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.address.HelpActivity
import com.dallalor.zenratia.ui.feedback.VideoFeedbackActivity
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The help list from the stand-in leads to feedback, whose form loads its types and refuses an incomplete report. */
@RunWith(RobolectricTestRunner::class)
class HelpFeedbackTest {
    /**
     * loggedIn = true supplies the login that the feedback form reads its phone number from.
     */
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @After
    fun tearDown() {
        // loginState is global state, so it is reset after each test to avoid leaking the login
        // into later tests.
        loginState = false
    }

    @Test
    fun helpListThenAnIncompleteFeedbackIsRefused() {
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val rows = help.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the help list") { (rows.adapter?.itemCount ?: 0) == 2 }
        help.findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()
        // The title bar's right button starts the feedback screen; its Intent is reused to build
        // that screen.
        val intent = shadowOf(help).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, intent.component!!.className)

        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        val types = feedback.findViewById<TagFlowLayout>(R.id.tag_flow)
        waitUntil("the feedback types") { types.adapter != null }
        assertEquals(3, types.adapter.count)
        // The phone field comes filled in with the logged-in user's number.
        assertEquals("13800000001", feedback.findViewById<EditText>(R.id.et_tel).text.toString())

        // Content and a type, but no picture: the report is incomplete.
        feedback.findViewById<EditText>(R.id.et_input).setText("视频无法播放")
        // Choosing the first type tag leaves the picture as the only missing part of the report.
        types.getChildAt(0).performClick()
        feedback.findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()
        assertEquals("请完善您的反馈信息", ShadowToast.getTextOfLatestToast())
        // The refused report leaves the screen open, and its submit button still reads 提交.
        assertFalse(feedback.isFinishing)
        assertEquals("提交", feedback.findViewById<TitleBar>(R.id.titlebar).tv_right.text.toString())
    }

    /** The picture round of TabTestSupport on a feedback screen, its first type chosen once the types are in. */
    private fun picturesPickedAgainAreEachSentOnce(screen: Activity, submit: View, busy: () -> Boolean, text: String) =
        TabTestSupport.picturesPickedAgainAreEachSentOnce(screen, submit, busy, text) {
            // Runs as the block handed to TabTestSupport: it waits for the types to load before
            // clicking the first, since a choice needs a type.
            val types = screen.findViewById<TagFlowLayout>(R.id.tag_flow)
            waitUntil("the feedback types") { types.adapter != null }
            types.getChildAt(0).performClick()
        }

    @Test
    fun picturesPickedAgainWhileShrinkingAreEachSentOnce() {
        // The controller is kept so the screen can be torn down at the end of the test.
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        val feedback = screen.get()
        // busy reports reqIng, the screen's own flag for a request in flight, for the shared round
        // to poll.
        picturesPickedAgainAreEachSentOnce(feedback, feedback.findViewById<TitleBar>(R.id.titlebar).tv_right, { feedback.reqIng }, "图片显示不全")
        screen.pause().stop().destroy()
    }

    @Test
    fun videoFeedbackPicturesPickedAgainWhileShrinkingAreEachSentOnce() {
        // The video feedback screen takes prodID and videoID from its Intent.
        val intent = Intent().putExtra("prodID", "1001").putExtra("videoID", "v1")
        val screen = Robolectric.buildActivity(VideoFeedbackActivity::class.java, intent).setup()
        val video = screen.get()
        picturesPickedAgainAreEachSentOnce(video, video.findViewById(R.id.tv_submit), { video.reqIng }, "视频画面模糊")
        screen.pause().stop().destroy()
    }

    /** The video feedback's types fail to load; typing loads them again, the video kind the page shows. */
    @Test
    fun videoFeedbackTypesLoadedAgainWhileTypingAreTheVideoOnes() {
        // The current backend address is saved, so it can be restored once the first request has
        // failed.
        val backend = System.getProperty(BackendStandIn.PROPERTY)
        // Nothing answers on port 1: the first request for the types fails.
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:1")
        val intent = Intent().putExtra("prodID", "1001").putExtra("videoID", "v1")
        val screen = Robolectric.buildActivity(VideoFeedbackActivity::class.java, intent).setup()
        val video = screen.get()
        val vm = ViewModelProvider(video).get(ProductsViewModel::class.java)
        // ViewModelProvider(video) returns the ProductsViewModel scoped to the screen; a value in
        // its errorLiveData marks the failed type request.
        waitUntil("the types failed") { vm.errorLiveData.value != null }
        System.setProperty(BackendStandIn.PROPERTY, backend)

        val types = video.findViewById<TagFlowLayout>(R.id.tag_flow)
        video.findViewById<EditText>(R.id.et_input).setText("卡")
        waitUntil("the feedback types") { types.adapter != null }
        // The reloaded types are the video ones, read through the adapter's getItem.
        assertEquals(listOf("视频卡顿", "无法播放"), (0 until types.adapter.count).map { types.adapter.getItem(it) })
        screen.pause().stop().destroy()
    }
}
