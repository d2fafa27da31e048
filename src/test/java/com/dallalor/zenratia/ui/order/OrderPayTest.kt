package com.dallalor.zenratia.ui.order

import android.os.Looper
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.entity.req.ReqCreateOrderBean
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.await
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Paying and the order's states through OrderViewModel (the calls of the confirmation,
 * detail and QR screens) against the backend stand-in. Payment is a billing service the stand-in
 * doesn't rebuild: every pay path hands back what the pay SDK takes and the order stays unpaid; only
 * a test marks one paid.
 */
@RunWith(RobolectricTestRunner::class)
class OrderPayTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    private fun createOrder(prodID: String, specID: String): String {
        val vm = OrderViewModel()
        vm.createOrder("client/order/create", ReqCreateOrderBean().apply {
            productData = arrayListOf(ReqCreateOrderBean.ProdData().apply {
                prodBasicID = prodID
                prodSpecsID = specID
            })
        })
        val created = await(vm.createOrderLiveData)
        assertNotNull("no order: ${vm.errorLiveData.value?.msg}", created)
        return created!!.orderID
    }

    private fun statusOf(orderID: String): String {
        val vm = OrderViewModel()
        vm.getOrder(orderID)
        return await(vm.orderBeanLiveData)!!.orderStatus
    }

    private fun listed(status: String): List<String> {
        val vm = OrderViewModel()
        vm.getOrderList(status, 1, false)
        return await(vm.orderListLiveData)?.data?.map { it.orderID } ?: emptyList()
    }

    @Test
    fun everyPayPathLeavesTheOrderUnpaid() {
        val orderID = createOrder("1003", "10031")

        // WeChat Pay: the prepay data comes back, and with no WeChat on the phone nothing is sent.
        val wx = OrderViewModel()
        wx.getWxPayInfo(orderID)
        val payBean = await(wx.wxPayInfoLiveData)
        assertNotNull("no pay info: ${wx.errorLiveData.value?.msg}", payBean)
        assertFalse(WeChatUtil.sendWxPay(payBean))

        // Alipay and Huabei instalments: the order string the Alipay SDK takes.
        val ali = OrderViewModel()
        ali.getAlipayInfo(orderID)
        assertTrue(await(ali.alipayInfoLiveData)!!.isNotEmpty())
        val hb = OrderViewModel()
        hb.getHbfqPayInfo(orderID, "3", "0")
        assertTrue(await(hb.hbfqInfoLiveData)!!.isNotEmpty())

        // QR code: the code the QR screen draws; the screen then polls the order.
        val qr = OrderViewModel()
        qr.getScanPayInfo(orderID)
        assertTrue(await(qr.scanPayInfoLiveData)!!.code_url.isNotEmpty())

        assertEquals("1", statusOf(orderID))
        assertTrue(orderID in listed("1"))
        assertFalse(orderID in listed("2"))
    }

    @Test
    fun aPaidOrderListsAsDoneAndAnUnpaidOneClosesToTheClosedTab() {
        val paid = createOrder("1003", "10031")
        BackendStandIn.markOrderPaid(paid)
        assertEquals("2", statusOf(paid))
        assertTrue(paid in listed("2"))
        assertFalse(paid in listed("1"))

        val unpaid = createOrder("1004", "10041")
        val vm = OrderViewModel()
        vm.closeOrder(unpaid)
        assertNotNull("not closed: ${vm.errorLiveData.value?.msg}", await(vm.closeOrderLiveData))
        assertTrue(unpaid in listed("3"))
        assertFalse(unpaid in listed("1"))

        // A paid order can't be cancelled: the refusal comes back under the call's tag.
        val again = OrderViewModel()
        again.closeOrder(paid)
        assertEquals("closeOrder", await(again.errorLiveData)!!.type)
        assertEquals("2", statusOf(paid))
    }

    @Test
    fun theQrScreenPollsTheOrderUntilItIsPaid() {
        val orderID = createOrder("1003", "10031")
        PayQrCodeActivity.orderBean = OrderBean().apply { this.orderID = orderID; orderCode = "NO$orderID"; amount = "880.00" }
        PayQrCodeActivity.subOrderBean = null
        val activity = Robolectric.buildActivity(PayQrCodeActivity::class.java).setup().get()
        waitUntil("the QR code") { activity.zxPayInfo != null }
        assertTrue(activity.zxPayInfo!!.code_url.endsWith("NO$orderID"))

        // Unpaid: the first check, 10 s on, finds it so and the screen stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        waitUntil("the first check") { !activity.getStatusIng }
        assertFalse(activity.isFinishing)

        // Paid (only a test can mark it), a later check leads to the pay success screen.
        BackendStandIn.markOrderPaid(orderID)
        waitFor("the paid order") { activity.isFinishing }
        assertEquals(PaySuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
