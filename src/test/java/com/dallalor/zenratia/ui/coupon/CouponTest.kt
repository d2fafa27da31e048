package com.dallalor.zenratia.ui.coupon

import android.widget.TextView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ProductsRepository
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.await
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.order.confirm.OrderConfirmProductView
import com.dallalor.zenratia.viewmodel.CouponViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * J25, coupons: receiving one from the coupon centre, exchanging a code (what CouponExchangeDialog
 * sends), both against the backend stand-in; and the rule a chosen coupon applies to a product's
 * subtotal on the order confirmation.
 */
@RunWith(RobolectricTestRunner::class)
class CouponTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    private fun usableNames(): List<String> {
        val vm = CouponViewModel()
        vm.getCouponList("1", 1)
        return await(vm.myCouponListLiveData)!!.data.map { it.name }
    }

    @Test
    fun aReceivedCouponIsUsableOnceAndAnExchangeCodeWorksOnce() {
        assertEquals(listOf("满1000减200"), usableNames())

        val vm = CouponViewModel()
        vm.recvCoupon("8102")
        // The call posts the server's data, none here: the received coupon shows by the screen's toast.
        waitUntil("the coupon received") { ShadowToast.getTextOfLatestToast() == "恭喜! 领取成功" }
        assertTrue("数学专享券" in usableNames())

        // The centre's second tap on the same coupon is refused under the call's tag.
        val again = CouponViewModel()
        again.recvCoupon("8102")
        assertEquals("recvCoupon", await(again.errorLiveData)!!.type)

        val params = NetPkgUtil.generateMap()
        params["code"] = "ZR2027COUPON"
        val first = runBlocking { ProductsRepository.getInstance().exchangeCoupon(params) }
        assertTrue(first.message, first.isSuccess())
        assertEquals("1", first.data!!["type"])
        assertTrue("政治立减50" in usableNames())
        val second = runBlocking { ProductsRepository.getInstance().exchangeCoupon(params) }
        assertFalse(second.isSuccess())
    }

    @Test
    fun aChosenCouponSetsTheSubtotal() {
        val view = OrderConfirmProductView(RuntimeEnvironment.getApplication())
        view.setData(OrderProductBean().apply {
            prodName = "政治冲刺押题班"
            price = "99.99"
            realPrice = "99.99"
            subtotalPrice = 99.99
        }, null)
        val subtotal = view.findViewById<TextView>(R.id.tv_subtotal)
        val reduce = view.findViewById<TextView>(R.id.tv_prod_coupon)

        // A discount coupon (8.5 = 85%) rounds the subtotal down to the cent; the saving shown is
        // what that leaves off.
        view.setCoupon(CouponBean().apply { discountsUnit = 2; discountsPrice = "8.5" })
        assertEquals(84.99, view.prod.subtotalPrice, 0.0)
        assertEquals("¥84.99", subtotal.text.toString())
        assertEquals("减(¥15)", reduce.text.toString())

        // An amount off larger than the price leaves nothing to pay, not a negative subtotal.
        view.setCoupon(CouponBean().apply { discountsUnit = 1; discountsPrice = "200" })
        assertEquals(0.0, view.prod.subtotalPrice, 0.0)
        assertEquals("¥0.00", subtotal.text.toString())

        // No coupon brings the price back.
        view.setCoupon(null)
        assertEquals(99.99, view.prod.subtotalPrice, 0.0)
    }
}
