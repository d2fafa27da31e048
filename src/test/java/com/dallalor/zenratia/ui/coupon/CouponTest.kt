package com.dallalor.zenratia.ui.coupon

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.entity.req.ReqCreateOrderBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ProductsRepository
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.await
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.layOut
import com.dallalor.zenratia.ui.TabTestSupport.started
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.coupon.getcenter.CouponGetCenterActivity
import com.dallalor.zenratia.ui.order.confirm.OrderConfirmProductView
import com.dallalor.zenratia.viewmodel.OrderViewModel
import com.dallalor.zenratia.viewmodel.CouponViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * Coupons: receiving one from the coupon centre, exchanging a code (what CouponExchangeDialog
 * sends), both against the backend stand-in; my coupons by state, the centre, the exchange dialog
 * and a coupon's products on their screens; and the rule a chosen coupon applies to a product's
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

    @Test
    fun myCouponsByStateTheCentreACodeAndTheProductsOfACoupon() {
        // The seed user's order coupon goes into an order, so it is used.
        val order = OrderViewModel()
        order.createOrder("client/order/create", ReqCreateOrderBean().apply {
            orderCouponUsingID = "8201"
            productData = arrayListOf(ReqCreateOrderBean.ProdData().apply { prodBasicID = "1004"; prodSpecsID = "10041" })
        })
        assertEquals("6600.00", await(order.createOrderLiveData)!!.amount)

        // The coupon centre hands out the maths coupon.
        val centre = Robolectric.buildActivity(CouponGetCenterActivity::class.java).setup().get()
        waitUntil("the coupon centre") { centre.mAdapter.data.isNotEmpty() }
        val math = centre.mAdapter.data.indexOfFirst { it.name == "数学专享券" }
        clickRow(centre.findViewById<RecyclerView>(R.id.recycler_view), math, R.id.tv_get)
        waitUntil("the coupon received") { centre.mAdapter.data[math].isGet == 1 }

        val mineScreen = Robolectric.buildActivity(MyCouponListActivity::class.java).setup()
        val mine = mineScreen.get()
        fun tab(status: String) = mine.supportFragmentManager.fragments.filterIsInstance<CouponListFragment>().first { it.status == status }
        waitUntil("my coupons") { tab("1").adapter.data.isNotEmpty() && tab("2").adapter.data.isNotEmpty() }
        assertEquals(listOf("数学专享券"), tab("1").adapter.data.map { it.name })
        assertEquals(listOf("满1000减200"), tab("2").adapter.data.map { it.name })

        // An exchange code adds its coupon to the usable ones.
        mine.findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()
        val dialog = ShadowDialog.getLatestDialog() as CouponExchangeDialog
        dialog.findViewById<EditText>(R.id.et_input).setText("ZR2027COUPON")
        dialog.findViewById<TextView>(R.id.tv_exchange).performClick()
        waitUntil("the code exchanged") { !dialog.isShowing }
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast())
        waitFor("the usable coupons again") { tab("1").adapter.data.size == 2 }

        // The maths coupon names its products: a tap lists them.
        val usable = tab("1")
        clickRow(usable.requireView().findViewById(R.id.recycler_view), usable.adapter.data.indexOfFirst { it.name == "数学专享券" })
        val prods = started<CouponProdListActivity>(mine)
        waitUntil("the coupon's products") { prods.adapter!!.data.isNotEmpty() }
        assertEquals(listOf("2027考研数学全程班"), prods.adapter!!.data.map { it.prodName })
        // Closed, its lists no longer reload on a coupon the tests that follow receive.
        mineScreen.pause().stop().destroy()
    }

    @Test
    fun aCouponsProductShowsItsMarksAndNothingElse() {
        // The maths coupon's products, as the coupon's tap opens them.
        val prods = Robolectric.buildActivity(CouponProdListActivity::class.java, Intent().putExtra("arg", "8102")).setup().get()
        waitUntil("the coupon's products") { prods.adapter!!.data.isNotEmpty() }
        val list = prods.findViewById<RecyclerView>(R.id.recycler_view)
        layOut(list)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("2027考研数学全程班", row.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("直播 录播 ", row.findViewById<TextView>(R.id.tv_label_tags).text.toString())
    }
}
