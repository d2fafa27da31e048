package com.dallalor.zenratia.ui.order

import android.os.Looper
import androidx.lifecycle.LiveData
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.entity.req.ReqCreateOrderBean
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.viewmodel.LoginViewModel
import com.dallalor.zenratia.viewmodel.OrderViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J23, my orders: an order a test marked paid lists as done on the orders screen's first tab. */
@RunWith(RobolectricTestRunner::class)
class OrderListActivityTest {

    @Before
    fun setUp() {
        BackendStandIn.start()
        val vm = LoginViewModel()
        vm.mobilePwdLogin("13800000001", "abc12345")
        HlsApp.getInstance().loginSuccess(await(vm.loginLiveData)!!)
    }

    @After
    fun tearDown() {
        BackendStandIn.stop()
    }

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun <T> await(live: LiveData<T>): T? {
        waitFor { live.value != null }
        return live.value
    }

    @Test
    fun aPaidOrderShowsAsDoneInMyOrders() {
        val vm = OrderViewModel()
        vm.createOrder("client/order/create", ReqCreateOrderBean().apply {
            productData = arrayListOf(ReqCreateOrderBean.ProdData().apply {
                prodBasicID = "1003"
                prodSpecsID = "10031"
            })
        })
        val orderID = await(vm.createOrderLiveData)!!.orderID
        BackendStandIn.markOrderPaid(orderID)

        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val all = activity.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>().first { it.clientOrderStatus == "0" }
        waitFor { all.adapter.data.isNotEmpty() }
        val order = all.adapter.data.single()
        assertEquals(orderID, order.orderID)
        assertEquals("2", order.orderStatus)
        assertEquals("交易成功", order.orderStatusText)
    }
}
