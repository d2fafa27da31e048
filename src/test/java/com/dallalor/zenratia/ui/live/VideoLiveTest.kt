package com.dallalor.zenratia.ui.live

import android.content.Intent
import com.dallalor.zenratia.bean.CatalogBean
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.util.SensitiveWordUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * J47: the live room loads its channel's info from the stand-in, plays the stream on the live player
 * stand-in and masks the platform's sensitive words in what the user types.
 */
@RunWith(RobolectricTestRunner::class)
class VideoLiveTest {
    @Before
    fun setUp() {
        BackendStandIn.start()
    }

    @After
    fun tearDown() {
        BackendStandIn.stop()
    }

    @Test
    fun liveRoomPlaysTheChannelAndMasksSensitiveWords() {
        login()
        val catalog = CatalogBean().apply {
            channelID = "ch9601"; prodID = "1001"; videoID = "9601"; livingStatus = "直播中"
            beginTime = "2026-01-01 19:00:00"; endTime = "2099-12-31 21:00:00"
        }
        val activity = Robolectric.buildActivity(VideoLiveActivity::class.java, Intent().putExtra("arg", catalog)).setup().get()
        waitFor("the live info") { activity.liveInfo != null }
        assertEquals("数学直播答疑", activity.liveInfo!!.className)
        waitFor("the sensitive words") { activity.sensitiveWordSuccess }
        assertEquals(listOf("作弊", "代考"), activity.sensitiveWordList)
        assertEquals("不要***", SensitiveWordUtil.replaceSensitiveWord("不要作弊", "***"))
        assertTrue(activity.player != null)
    }
}
