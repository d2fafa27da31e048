package com.dallalor.zenratia.ui.order

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.TabTestSupport.await
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.address.EditAddressActivity
import com.dallalor.zenratia.ui.order.confirm.OrderConfirmActivity
import com.dallalor.zenratia.ui.order.confirm.OrderProtocolDialog
import com.dallalor.zenratia.viewmodel.CouponViewModel
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.dallalor.zenratia.viewmodel.RcvAddressViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Placing an order on the confirmation screen against the backend stand-in: the product's
 * coupon and the order's coupon are picked, postage to the default address is added, the Huabei
 * instalments are worked out on that price, the protocol must be agreed to, and the order the
 * screen creates costs what it showed. WeChat Pay isn't on the phone, so the order stays unpaid and
 * the screen hands over to my orders.
 */
@RunWith(RobolectricTestRunner::class)
class OrderConfirmTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    /** The confirmation of a product's spec, as the product detail's buy button opens it. */
    private fun confirm(prodID: String, specID: String): OrderConfirmActivity {
        val vm = ProductsViewModel()
        vm.getProdDetail(prodID, specID, null)
        OrderConfirmActivity.prodDetail = await(vm.prodDetailLiveData)!!.info
        OrderConfirmActivity.activityInfo = null
        OrderConfirmActivity.sProdList = null
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity::class.java).putExtra("arg", 1)
        return Robolectric.buildActivity(OrderConfirmActivity::class.java, intent).setup().get()
    }

    @Test
    fun anOrderWithCouponsAndPostageIsCreatedAtTheShownPriceAndStaysUnpaid() {
        // 1001's own coupon (100 off), beside the seed user's order coupon (200 off from 1000).
        val coupon = CouponViewModel()
        coupon.recvCoupon("8102")
        waitUntil("the coupon received") { ShadowToast.getTextOfLatestToast() == "恭喜! 领取成功" }

        val activity = confirm("1001", "10011")
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // 2980 - 100 - 200, plus 10 of postage to the default address.
        waitUntil("the price with coupons and postage") { text(R.id.tv_pay_price) == "¥2690.00" }
        assertEquals("林晓", text(R.id.tv_rcv_name))
        assertEquals("¥10", text(R.id.tv_postage))
        assertEquals("减(¥200.00)", text(R.id.tv_coupon))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_coupon).visibility)

        // The instalments of 2690: 3 fee-free, 6 at 448.33 plus 2690 × 4.5% / 6 = 20.17 of fee.
        activity.findViewById<View>(R.id.rl_pay_type).performClick()
        val payTypes = ShadowDialog.getLatestDialog()
        assertEquals("896.66元/期", payTypes.findViewById<TextView>(R.id.tv_fq_price_1).text.toString())
        assertEquals("468.50元/期", payTypes.findViewById<TextView>(R.id.tv_fq_price_2).text.toString())
        payTypes.findViewById<View>(R.id.rl_pay_wx).performClick()
        assertEquals("微信", text(R.id.tv_pay_type))

        // Unticked, submitting shows the protocol; agreeing to it submits.
        activity.findViewById<View>(R.id.tv_submit).performClick()
        val protocol = ShadowDialog.getLatestDialog() as OrderProtocolDialog
        val ok = protocol.findViewById<TextView>(R.id.tv_protocol_ok)
        waitFor("the protocol") { ok.visibility == View.VISIBLE && ok.isEnabled }
        ok.performClick()
        waitUntil("the order placed") { activity.isFinishing }
        assertEquals(OrderListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val vm = OrderViewModel()
        vm.getOrder(activity.orderID!!)
        val order = await(vm.orderBeanLiveData)!!
        assertEquals("2690.00", order.amount)
        assertEquals("10.00", order.postageAmount)
        assertEquals("1", order.orderStatus)
    }

    /**
     * Beside the order's coupon it combines with (both applied at first, so a tap takes it too), the product's coupon
     * taken off brings the price back up; chosen again, it shows its saving and is taken off. 提交订单 keeps its place either way.
     */
    @Test
    fun aProductCouponTakenOffAndChosenAgain() {
        CouponViewModel().recvCoupon("8103")
        waitUntil("the coupon received") { ShadowToast.getTextOfLatestToast() == "恭喜! 领取成功" }
        val activity = confirm("1003", "10032")
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // 1320 - 50 - 200.
        waitUntil("the coupons") { text(R.id.tv_pay_price) == "¥1070.00" }
        assertEquals("减(¥50.00)", text(R.id.tv_prod_coupon))
        assertEquals("减(¥200.00)", text(R.id.tv_coupon))
        activity.findViewById<View>(R.id.ll_prod_coupon).performClick()
        val coupons = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_view)
        // 提交订单 stays at the footer's right edge, with or without a saving.
        val submit = activity.findViewById<View>(R.id.tv_submit)
        fun submitRight() = TabTestSupport.layOut(submit.parent as View, 150).let { submit.right }
        TabTestSupport.clickRow(coupons, 0)
        assertEquals("¥1120.00", text(R.id.tv_pay_price))
        assertEquals(1080, submitRight())
        TabTestSupport.clickRow(coupons, 0)
        assertEquals("减(¥50.00)", text(R.id.tv_prod_coupon))
        assertEquals("¥1070.00", text(R.id.tv_pay_price))
        assertEquals(1080, submitRight())
    }

    /** A new user's first address, added on the address screen, is the order's: its full line shows and postage is added. */
    @Test
    fun anAddedAddressIsTheOrdersAddress() {
        TabTestSupport.login("13800000002", "pass6789")
        val edit = Robolectric.buildActivity(EditAddressActivity::class.java).setup().get()
        edit.findViewById<EditText>(R.id.et_name).setText("王五")
        edit.findViewById<EditText>(R.id.et_tel).setText("13900000003")
        edit.findViewById<EditText>(R.id.et_address).setText("学院路2号")
        waitUntil("districts") { !ViewModelProvider(edit)[RcvAddressViewModel::class.java].districtsLiveData.value.isNullOrEmpty() }
        edit.findViewById<TextView>(R.id.tv_area).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_ok).performClick()
        edit.findViewById<TextView>(R.id.tv_submit).performClick()
        waitUntil("the address saved") { edit.isFinishing }

        val activity = confirm("1001", "10011")
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        waitUntil("the address") { text(R.id.tv_rcv_name) == "王五" }
        assertEquals("北京北京市海淀区 学院路2号", text(R.id.tv_address))
        waitUntil("the postage") { text(R.id.tv_postage) == "¥10" }
    }
}
