package com.dallalor.zenratia.ui.order

import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.paidOrder
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J23, my orders: an order a test marked paid lists as done on the orders screen's first tab. */
@RunWith(RobolectricTestRunner::class)
class OrderListActivityTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @Test
    fun aPaidOrderShowsAsDoneInMyOrders() {
        val orderID = paidOrder("1003", "10031")

        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val all = activity.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>().first { it.clientOrderStatus == "0" }
        waitUntil("my orders") { all.adapter.data.isNotEmpty() }
        // Newest first (the seed's order that bought the math course comes after it).
        val order = all.adapter.data.first()
        assertEquals(orderID, order.orderID)
        assertEquals("2", order.orderStatus)
        assertEquals("交易成功", order.orderStatusText)
    }
}
