/*
 * Checks how PolyvPlayerActivity.startActivity behaves when called from a plain host activity
 * under Robolectric. The first test takes the intent recorded on the host's shadow and builds the
 * player from it. It then checks the player's title, prodID and that its video view is playing.
 * The second test passes an empty vid and finds that no activity is started and a toast is shown
 * instead.
 */
package com.dallalor.zenratia.ui.player

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.dallalor.zenratia.R
import com.easefun.polyvsdk.video.PolyvVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The video page: a teacher's or catalog video plays by its vid; a video without one opens nothing. */
@RunWith(RobolectricTestRunner::class)
class PolyvPlayerActivityTest {

    @Test
    fun videoPlaysByItsVid() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        PolyvPlayerActivity.startActivity(from, "v1001_1", "1.1 导学", "1001")
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(PolyvPlayerActivity::class.java.name, intent.component!!.className)

        val player = Robolectric.buildActivity(PolyvPlayerActivity::class.java, intent).setup().get()
        // Runs the tasks queued on the main looper during setup, so the checks below see their
        // effect.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1.1 导学", player.findViewById<TextView>(R.id.tv_video_title).text.toString())
        assertEquals("1001", player.prodID)
        assertTrue(player.findViewById<PolyvVideoView>(R.id.polyv_video_view).isPlaying)
    }

    @Test
    fun videoWithoutVidOpensNothing() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        PolyvPlayerActivity.startActivity(from, "", "1.1 导学")
        assertNull(shadowOf(from).nextStartedActivity)
        assertEquals("文件丢失", ShadowToast.getTextOfLatestToast())
    }
}
