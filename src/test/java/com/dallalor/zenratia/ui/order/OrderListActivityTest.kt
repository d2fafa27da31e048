package com.dallalor.zenratia.ui.order

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.await
import com.dallalor.zenratia.ui.TabTestSupport.layOut
import com.dallalor.zenratia.ui.TabTestSupport.order
import com.dallalor.zenratia.ui.TabTestSupport.paidOrder
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.viewmodel.OrderViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** My orders: an order a test marked paid lists as done on the orders screen's first tab; an unpaid one shows its amount, a closed one none. */
@RunWith(RobolectricTestRunner::class)
class OrderListActivityTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @Test
    fun aPaidOrderShowsAsDoneInMyOrders() {
        val closedID = order("1001", "10011")
        val close = OrderViewModel()
        close.closeOrder(closedID)
        await(close.closeOrderLiveData)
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
        // The unpaid row shows the amount it waits for, the closed row no amount.
        val list = all.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Laid out tall enough for the first four rows.
        layOut(list, 4000)
        fun amounts(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView.let { row ->
            listOf(R.id.tv_real_pay_label, R.id.tv_order_real_pay, R.id.tv_wait_pay).map { row.findViewById<TextView>(it) }
                .filter { it.isShown }.joinToString("") { it.text }
        }
        assertEquals("¥${all.adapter.data[1].amount}", amounts(1))
        assertEquals(closedID, all.adapter.data[2].orderID)
        assertEquals("", amounts(2))
        // The seed's paid order shows what it paid; its row, recycled for the closed order, keeps none of it.
        assertEquals("实付：¥2990.00", amounts(3))
        all.adapter.onBindViewHolder(list.findViewHolderForAdapterPosition(3) as BaseViewHolder, 2)
        assertEquals("", amounts(3))
    }
}
