package com.dallalor.zenratia.ui.order

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.order
import com.dallalor.zenratia.ui.TabTestSupport.paidOrder
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J23, my orders: an order a test marked paid lists as done on the orders screen's first tab; an unpaid one shows its amount. */
@RunWith(RobolectricTestRunner::class)
class OrderListActivityTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @Test
    fun aPaidOrderShowsAsDoneInMyOrders() {
        order("1006", "10061")
        val orderID = paidOrder("1003", "10031")

        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val all = activity.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>().first { it.clientOrderStatus == "0" }
        waitUntil("my orders") { all.adapter.data.isNotEmpty() }
        // Newest first (the seed's order that bought the math course comes after it).
        val order = all.adapter.data.first()
        assertEquals(orderID, order.orderID)
        assertEquals("2", order.orderStatus)
        assertEquals("交易成功", order.orderStatusText)
        // The unpaid order's row shows the amount it waits for.
        val list = all.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the unpaid row") { list.findViewHolderForAdapterPosition(1) != null }
        val due = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_wait_pay)
        assertTrue(due.isShown)
        assertEquals("¥${all.adapter.data[1].amount}", due.text.toString())
    }
}
