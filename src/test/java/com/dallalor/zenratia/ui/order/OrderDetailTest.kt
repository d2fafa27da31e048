package com.dallalor.zenratia.ui.order

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.RcvAddressBean
import com.dallalor.zenratia.bean.LogisticAddressBean
import com.dallalor.zenratia.entity.req.ReqCreateOrderBean
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.TabTestSupport.await
import com.dallalor.zenratia.ui.TabTestSupport.started
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.order.confirm.OrderDetailActivity
import com.dallalor.zenratia.viewmodel.OrderViewModel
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
import org.robolectric.shadows.ShadowDialog

/**
 * An order's detail against the backend stand-in: an unpaid order's postage and delivery
 * address; an address picked from the address book goes to the order, and the logistics screen
 * shows it; paying again leaves it unpaid; cancelled after the prompt, it closes. A paid group-buy order waits for its team
 * and can be shared until the team is full.
 */
@RunWith(RobolectricTestRunner::class)
class OrderDetailTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    private fun open(orderID: String): OrderDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java).putExtra("arg", orderID)
        val activity = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
        waitUntil("the order") { activity.orderBean != null }
        return activity
    }

    /** A group-buy order of the two-person group buy 9102 (政治冲刺押题班 at 660), joining a team or starting one. */
    private fun groupOrder(groupID: String?): OrderViewModel {
        val vm = OrderViewModel()
        vm.createOrder("client/order/create/groupBuy", ReqCreateOrderBean().apply {
            orderSource = 10
            orderSourceCode = "9102"
            this.groupID = groupID
            productData = arrayListOf(ReqCreateOrderBean.ProdData().apply { prodBasicID = "1003"; prodSpecsID = "10031" })
        })
        TabTestSupport.waitUntil("the group-buy order") { vm.createOrderLiveData.value != null || vm.errorLiveData.value != null }
        return vm
    }

    @Test
    fun aPaidGroupBuyOrderWaitsForItsTeamIsSharedAndIsDoneWhenTheTeamIsFull() {
        val created = groupOrder(null).createOrderLiveData.value!!
        assertEquals("660.00", created.amount)
        BackendStandIn.markOrderPaid(created.orderID)

        val activity = open(created.orderID)
        assertEquals("待成团", activity.findViewById<TextView>(R.id.tv_order_status).text.toString())
        // A course without postage: no 运费 row.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rl_postage).visibility)
        val share = activity.findViewById<View>(R.id.tv_share)
        assertEquals(View.VISIBLE, share.visibility)
        share.performClick()
        val page = started<GroupOrderShareActivity>(activity)
        assertEquals("1", page.findViewById<TextView>(R.id.tv_left_count).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_type_share).visibility)
        // Paid at the group-buy price, struck through at the spec's own.
        assertEquals("¥660.00", page.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals("¥880.00", page.findViewById<TextView>(R.id.tv_price_original).text.toString())

        // The second seed user joins the team, which is then full: the order is done, and a third
        // member is refused.
        val groupID = activity.orderBean!!.activity.group.groupID
        // The team's own member can't take a second place in it.
        assertEquals("createOrder", groupOrder(groupID).errorLiveData.value!!.type)
        TabTestSupport.login("13800000002", "pass6789")
        BackendStandIn.markOrderPaid(groupOrder(groupID).createOrderLiveData.value!!.orderID)
        assertEquals("createOrder", groupOrder(groupID).errorLiveData.value!!.type)
        TabTestSupport.login()
        val done = open(created.orderID)
        assertEquals("交易成功", done.findViewById<TextView>(R.id.tv_order_status).text.toString())
        assertTrue(done.findViewById<View>(R.id.tv_share).visibility != View.VISIBLE)
    }

    @Test
    fun anUnpaidOrderTakesANewAddressShowsItsLogisticsAndIsCancelled() {
        val create = OrderViewModel()
        create.createOrder("client/order/create", ReqCreateOrderBean().apply {
            productData = arrayListOf(ReqCreateOrderBean.ProdData().apply { prodBasicID = "1001"; prodSpecsID = "10011" })
            logistic = LogisticAddressBean().apply {
                receiveName = "林晓"; receiveTelephone = "13800000001"; receiveFullAddress = "北京 海淀区学院路1号"
                receiveProvinceID = "4399"; receiveCityID = "439901"
            }
        })
        val orderID = await(create.createOrderLiveData)!!.orderID

        val activity = open(orderID)
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        assertEquals("¥10", text(R.id.tv_postage))
        assertEquals("林晓", text(R.id.tv_rcv_name))

        // The address book, opened from the order, hands back another address.
        activity.findViewById<View>(R.id.tv_address_right).performClick()
        val book = shadowOf(activity).nextStartedActivityForResult
        assertEquals(3, book.requestCode)
        val picked = RcvAddressBean().apply {
            name = "王明"; tel = "13900000000"; address = "学院路2号"; addressAll = "北京 海淀区学院路2号"
            receiveProvinceID = "4399"; receiveCityID = "439901"
        }
        shadowOf(activity).receiveResult(book.intent, Activity.RESULT_OK, Intent().putExtra("arg", picked))
        waitUntil("the order's new address") { activity.orderBean?.receiveName == "王明" }
        assertEquals("王明", text(R.id.tv_rcv_name))

        activity.findViewById<View>(R.id.tv_logistics).performClick()
        val logistics = started<OrderLogisticsActivity>(activity)
        waitUntil("the package") { logistics.findViewById<TextView>(R.id.tv_rcv_address)?.text?.toString() == "北京 海淀区学院路2号" }

        // Paying again with WeChat Pay, which isn't on the phone: nothing is paid, the order waits.
        activity.findViewById<View>(R.id.rl_pay_type).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rl_pay_wx).performClick()
        activity.findViewById<View>(R.id.tv_confirm_pay).performClick()
        waitUntil("the pay answer") { !activity.confirmPayIng }
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.tv_close_order).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.dallalor.core.R.id.tv_choose_right).performClick()
        waitUntil("the order closed") { activity.isFinishing }
        val vm = OrderViewModel()
        vm.getOrder(orderID)
        assertEquals("3", await(vm.orderBeanLiveData)!!.orderStatus)
    }
}
