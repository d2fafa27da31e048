package com.dallalor.zenratia.ui.study

import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.ai.AiChatBottomActivity
import com.dallalor.zenratia.ui.ai.AiChatUtil
import com.dallalor.zenratia.stubserver.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The AI chat panel sends a question through AiChatUtil and AiRepository and shows the answer. */
@RunWith(RobolectricTestRunner::class)
class AiChatTest {
    @get:Rule
    val standIn = StandInRule()

    @Before
    fun setUp() {
        AiChatUtil.msgList.clear()
        AiChatUtil.sSessionID = null
    }

    private fun send(activity: AiChatBottomActivity, text: String) {
        activity.findViewById<EditText>(R.id.et_input).setText(text)
        activity.findViewById<ImageView>(R.id.iv_send).performClick()
        val end = System.currentTimeMillis() + 10000
        while (AiChatUtil.isReqIng && System.currentTimeMillis() < end) Thread.sleep(20)
        // Results are posted to the main thread; idling runs them so the list and adapter are up
        // to date.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun questionGetsTheAnswerAndTheSessionCarriesOn() {
        val activity = Robolectric.buildActivity(AiChatBottomActivity::class.java).setup().get()
        send(activity, "导数是什么")
        assertFalse(AiChatUtil.isReqIng)
        val msgs = AiChatUtil.msgList
        // The question, then the answer in place of the waiting entry.
        assertEquals(listOf("导数是什么", "导数描述函数在某点的变化率，f(x)=x² 的导数是 2x。"), msgs.map { it.message.content })
        // 1 marks the user's question and 0 the answer, in order.
        assertEquals(listOf(1, 0), msgs.map { it.directMsg })
        val session = AiChatUtil.sSessionID
        assertFalse(session.isNullOrEmpty())
        // Header plus the two messages on the screen.
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    @Test
    fun anUnreachableServiceShowsTheErrorInRed() {
        val activity = Robolectric.buildActivity(AiChatBottomActivity::class.java).setup().get()
        // The server is stopped and the property is pointed at port 1, where nothing listens, so
        // the request fails to connect.
        BackendStandIn.stop()
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:1")
        try {
            send(activity, "导数是什么")
        } finally {
            // The finally block removes the property even if send throws, so later tests don't
            // inherit the unreachable address.
            System.clearProperty(BackendStandIn.PROPERTY)
        }
        val last = AiChatUtil.msgList.last()
        // textType -1 marks the error entry; with the question, it makes two entries, as the size
        // check below expects.
        assertEquals(-1, last.message.textType)
        assertEquals(2, AiChatUtil.msgList.size)
    }
}
