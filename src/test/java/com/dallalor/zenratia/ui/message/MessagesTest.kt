/*
 * Exercises the inbox: it is opened from the Me tab or started directly, then messages are marked
 * read, marked all read, deleted, and opened. Every local change is checked twice: at once on the
 * list's datas, then by polling the BackendStandIn store until the server-side readStatus or row
 * set matches. The long-press menu is read by building each of its rows through the dialog's
 * adapter.
 */
package com.dallalor.zenratia.ui.message

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.stubserver.int
import com.dallalor.zenratia.stubserver.str
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.host
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.me.MineFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The inbox opened from the Me tab: a message marked read, all read, one deleted, each kept by the server. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {

    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    /**
     * Reads the store directly, so the assertions check what the server kept and not the list's
     * own copy; for example, after the mark it maps "6002" to 1.
     */
    private fun serverReadStatus() = BackendStandIn.store.objs("messages").associate { it.str("msgID") to it.int("readStatus") }

    /** Long-presses a row and returns the menu it offers. */
    private fun MsgListActivity.longPress(position: Int): ListView {
        // Lays the list out in a 1080x1920 frame so that a view holder exists for the row that is
        // pressed.
        val rv = findViewById<RecyclerView>(R.id.recycler_view)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
        // The menu is the list view inside the newest dialog, which the long press has just
        // opened.
        return ShadowDialog.getLatestDialog().findViewById(com.dallalor.core.R.id.listview_dialog_menu)
    }

    /**
     * Each menu row is built through adapter.getView to read its label, on the assumption that
     * every row is a TextView.
     */
    private fun ListView.items() = (0 until adapter.count).map { (adapter.getView(it, null, this) as TextView).text.toString() }

    @Test
    fun messagesReadAndDeleted() {
        val me = host(MineFragment())
        me.requireView().findViewById<View>(R.id.tiv_msg).performClick()
        val started = shadowOf(me.requireActivity()).nextStartedActivity
        val list = Robolectric.buildActivity(MsgListActivity::class.java, started).setup().get()
        waitFor("the messages") { list.datas.size == 2 }
        assertEquals(listOf("课程更新", "欢迎加入"), list.datas.map { it.msgTitle }) // newest first

        // An unread message offers "mark as read" besides delete.
        var menu = list.longPress(0)
        assertEquals(listOf("删除", "标记为已读"), menu.items())
        // Position 1 is "标记为已读" in the menu asserted just above.
        menu.performItemClick(null, 1, 1)
        // The list changes its item at once; the server's copy is polled next.
        assertEquals(1, list.datas[0].readStatus)
        waitFor("the read mark") { serverReadStatus()["6002"] == 1 }
        // The other message still has readStatus 2, which shows that only one message was marked.
        assertEquals(2, serverReadStatus()["6001"])
        assertEquals(listOf("删除"), list.longPress(0).items()) // read now: delete only
        // The menu was opened only to read its items, so it is closed before the next action.
        ShadowDialog.getLatestDialog().dismiss()

        // Read all, from the title bar.
        list.findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()
        // Read all updates every item locally before the server catches up.
        assertEquals(listOf(1, 1), list.datas.map { it.readStatus })
        waitFor("all read") { serverReadStatus().values.all { it == 1 } }

        // Delete, confirmed.
        list.longPress(1).performItemClick(null, 0, 0)
        // The delete waits for this confirmation before anything is removed.
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.dallalor.core.R.id.tv_choose_right).performClick()
        waitFor("the deletion") { list.datas.size == 1 }
        assertEquals("课程更新", list.datas[0].msgTitle)
        // Only "6002" is left in the store, so row 1 was message "6001".
        assertEquals(setOf("6002"), serverReadStatus().keys)
    }

    @Test
    fun aMessageRowOpensItsDetail() {
        val list = Robolectric.buildActivity(MsgListActivity::class.java).setup().get()
        waitFor("the messages") { list.datas.size == 2 }
        val rv = list.findViewById<RecyclerView>(R.id.recycler_view)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        // Row 1 is the older message, "欢迎加入", which is still unread at this point.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = Robolectric.buildActivity(MsgDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        waitFor("the detail") { detail.findViewById<TextView>(R.id.tv_msg_title).text.toString() == "欢迎加入" }
        // Opening the detail is enough to mark the message read on the server.
        assertEquals(1, serverReadStatus()["6001"])
        assertEquals(listOf("删除"), list.longPress(1).items()) // read on return
    }
}
