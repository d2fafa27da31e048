package com.dallalor.zenratia.ui.live

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogBean
import com.dallalor.zenratia.stubserver.LiveChat
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.live.record.LiveChatListActivity
import com.dallalor.zenratia.util.SensitiveWordUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * The live room loads its channel's info from the stand-in, plays the stream on the live player
 * stand-in, and chats through the app's socket.io client with the stand-in's chat endpoint; the live
 * chat record lists what the user sent.
 */
@RunWith(RobolectricTestRunner::class)
class VideoLiveTest {
    /**
     * Set only by openRoom; if a test fails before that, it stays null and the safe-call chain in
     * leaveRoom does nothing.
     */
    private var room: ActivityController<VideoLiveActivity>? = null

    /**
     * Unlike LoginTest and PopMsgTest, the rule here is built with loggedIn = true.
     */
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @After
    fun leaveRoom() {
        // Leaving the room disconnects its chat socket before the stand-in goes.
        room?.pause()?.stop()?.destroy()
    }

    private fun openRoom(): VideoLiveActivity {
        // The room reads this entry from the "arg" extra. Channel ch9601 is the one LiveChat.ban
        // targets later, and video 9601 is the liveID the record screen is opened with.
        val catalog = CatalogBean().apply {
            channelID = "ch9601"; prodID = "1001"; videoID = "9601"; livingStatus = "直播中"
            beginTime = "2026-01-01 19:00:00"; endTime = "2099-12-31 21:00:00"
        }
        room = Robolectric.buildActivity(VideoLiveActivity::class.java, Intent().putExtra("arg", catalog)).setup()
        return room!!.get()
    }

    @Test
    fun liveRoomPlaysTheChannelAndMasksSensitiveWords() {
        val activity = openRoom()
        // The info and the word list arrive asynchronously, so each is polled before it is
        // asserted.
        waitFor("the live info") { activity.liveInfo != null }
        assertEquals("数学直播答疑", activity.liveInfo!!.className)
        waitFor("the sensitive words") { activity.sensitiveWordSuccess }
        assertEquals(listOf("作弊", "代考"), activity.sensitiveWordList)
        // Checks the masking helper on its own, with the same input the chat test types, so both
        // tests expect the same masked text.
        assertEquals("不要***", SensitiveWordUtil.replaceSensitiveWord("不要作弊", "***"))
        assertTrue(activity.player != null)
    }

    @Test
    fun chatSendsMaskedMessagesUntilTheUserIsMutedAndKeepsTheRecord() {
        val activity = openRoom()
        // Sending waits for both the socket and the word list, because the assertion that follows
        // expects the masked content, not the typed text.
        waitFor("the chat connection") { activity.mSocket?.connected() == true && activity.sensitiveWordSuccess }
        activity.findViewById<EditText>(R.id.et_input).setText("不要作弊")
        activity.findViewById<View>(R.id.tv_send).performClick()
        waitFor("the sent message in the list") { activity.msgList.any { it.message?.content == "不要***" } }
        assertEquals(1, activity.msgList.last().role)
        // A successful send clears the input field.
        assertEquals("", activity.findViewById<EditText>(R.id.et_input).text.toString())

        // The room's manager mutes the user: the room shows the command, and the next message is refused.
        LiveChat.ban("ch9601", "501", "block")
        waitFor("the mute notice") { activity.msgList.any { it.conversationType == "COMMAND" && it.blockUser?.id == "501" } }
        // Waits until the gap since lastTime exceeds deltaTime, so the second send is refused for
        // the mute and not for sending too soon.
        waitFor("the send interval") { System.currentTimeMillis() - activity.lastTime > activity.deltaTime }
        // Cleared so that an earlier toast cannot satisfy the wait for the refusal.
        ShadowToast.reset()
        activity.findViewById<EditText>(R.id.et_input).setText("还能说话吗")
        activity.findViewById<View>(R.id.tv_send).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "您已被管理员禁言，暂时无法发言" }
        // The refused message is never added to msgList.
        assertTrue(activity.msgList.none { it.message?.content == "还能说话吗" })

        // Opened with the same live id as the room's videoID. The record must hold only the masked
        // first message, not the refused one.
        val record = Robolectric.buildActivity(LiveChatListActivity::class.java,
            Intent().putExtra("liveID", "9601").putExtra("liveName", "数学直播答疑")).setup().get()
        waitFor("the chat record") { record.adapter.data.isNotEmpty() }
        assertEquals(listOf("不要***"), record.adapter.data.map { it.msgContent })
    }

    @Test
    fun backOnAPlayingLiveWithoutPictureInPictureAsksToPressAgain() {
        // A phone without picture-in-picture: back keeps the playing room and asks for a second press.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, false)
        // The feature flag is set before the room is built.
        val activity = openRoom()
        // Back is pressed only once the stream has played and playState reaches 3.
        waitFor("the stream playing") { activity.playSuccess && activity.playState == 3 }
        ShadowToast.reset()
        activity.onBackPressed()
        assertEquals("再按一次退出直播间", ShadowToast.getTextOfLatestToast())
        // The room neither enters picture-in-picture nor finishes; it only shows the toast.
        assertFalse(activity.isInPictureInPictureMode)
        assertFalse(activity.isFinishing)
    }
}
