/*
 * Starts NoticeListActivity directly and waits for its two notices, then follows a product notice
 * into its detail, or uses the manage bar to check rows and delete them. Read marks and deletions
 * are first checked on the adapter, then by polling the noticeReads and noticeDels collections in
 * the BackendStandIn store. Opening the list again shows whether the server kept the read mark.
 */
package com.dallalor.zenratia.ui.notice

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.stubserver.str
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.notice.detail.MsgProdAdapter
import com.dallalor.zenratia.ui.notice.detail.NoticeDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The notice list (opened by the push receiver and the older Me tab, both left out, so started
 * here), a product notice read in its detail, then the notices deleted through the manage bar.
 */
@RunWith(RobolectricTestRunner::class)
class NoticesTest {

    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    /**
     * Lays the list out in a 1080x1920 frame so the row at the position has a view holder, then
     * returns its view.
     */
    private fun NoticeListActivity.row(position: Int): View {
        val rv = findViewById<RecyclerView>(R.id.recycler_view)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun opened(): NoticeListActivity {
        val list = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
        // Both tests rely on exactly two notices being loaded before they act.
        waitFor("the notices") { list.adapter.data.size == 2 }
        return list
    }

    @Test
    fun aProductNoticeIsReadInItsDetail() {
        val list = opened()
        // Both notices start unread, with isRead() equal to 0.
        assertEquals(listOf(0, 0), list.adapter.data.map { it.isRead() })
        // The row is found by its title, so the test does not depend on the order of the notices.
        val pos = list.adapter.data.indexOfFirst { it.noticeTitle == "数学全程班开课" }
        list.row(pos).performClick()
        // The tap marks the item read locally before the server records it.
        assertEquals(1, list.adapter.data[pos].isRead())
        // The store's noticeReads gets an entry keyed "2-8002" for this notice.
        waitFor("the read mark") { BackendStandIn.store.objs("noticeReads").any { it.str("key") == "2-8002" } }

        // The same tap also started the detail, which is built here from the recorded intent.
        val started = shadowOf(list).nextStartedActivity
        val detail = Robolectric.buildActivity(NoticeDetailActivity::class.java, started).setup().get()
        val title = detail.findViewById<TextView>(R.id.tv_notice_title)
        waitFor("the detail") { title.text.toString() == "数学全程班开课" }
        val products = detail.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(View.VISIBLE, products.visibility)
        assertEquals(listOf("2027考研数学全程班"), (products.adapter as MsgProdAdapter).data.map { it.prodName })

        // Opened again, the list has it read.
        assertEquals(1, opened().adapter.data.first { it.noticeID == "8002" }.isRead())
    }

    @Test
    fun noticesDeletedThroughTheManageBar() {
        val list = opened()
        val submit = list.findViewById<TextView>(R.id.tv_submit)
        // tvRight switches the list into edit mode and changes its own text to "取消".
        list.tvRight.performClick()
        assertEquals("取消", list.tvRight.text.toString())
        // With nothing checked, submit only shows a toast and deletes nothing.
        submit.performClick()
        assertEquals("请选择要删除的消息", ShadowToast.getTextOfLatestToast())

        // In edit mode a tap checks the row instead of opening it.
        list.row(0).performClick()
        assertEquals("删除(1)", submit.text.toString())
        // No activity was started, which confirms that the tap only checked the row.
        assertTrue(shadowOf(list).nextStartedActivity == null)
        // Check all takes the count from 1 to both notices.
        list.findViewById<TextView>(R.id.tv_check_all).performClick()
        assertEquals("删除(2)", submit.text.toString())
        submit.performClick()
        waitFor("the deletion") { list.adapter.data.isEmpty() }
        // The bottom bar is hidden once no notices are left.
        assertEquals(View.GONE, list.findViewById<View>(R.id.ll_bottom).visibility)

        // Both notices have an entry in noticeDels, keyed "1-8001" and "2-8002".
        assertEquals(setOf("1-8001", "2-8002"), BackendStandIn.store.objs("noticeDels").map { it.str("key") }.toSet())
    }
}
