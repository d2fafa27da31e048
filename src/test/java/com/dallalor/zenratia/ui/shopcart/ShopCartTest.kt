package com.dallalor.zenratia.ui.shopcart

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.TabTestSupport.await
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.started
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.order.confirm.OrderConfirmActivity
import com.dallalor.zenratia.ui.order.confirm.OrderProtocolDialog
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The shopping cart through ProductsViewModel (the calls ShopCartActivity and the product
 * detail make) against the backend stand-in: a spec added shows in the cart, the same spec twice is
 * refused, and a deleted line leaves the cart, whose empty page the view model reports as its
 * tagged error (the cart screen then shows its empty page); on the cart screen, lines no longer sold
 * are cleared and a checked line, ordered on the confirmation, leaves the open cart.
 */
@RunWith(RobolectricTestRunner::class)
class ShopCartTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @Test
    fun theCartScreenListsTheAddedSpec() {
        val vm = ProductsViewModel()
        vm.addShopCar("1001", "10011")
        assertEquals("10011", await(vm.addShopCarLiveData))
        val oneToOne = ProductsViewModel()
        oneToOne.addShopCar("1004", "10041")
        assertEquals("10041", await(oneToOne.addShopCarLiveData))

        val activity = Robolectric.buildActivity(ShopCartActivity::class.java).setup().get()
        waitUntil("the cart") { activity.adapter.data.size == 2 }
        assertEquals(listOf("10041", "10011"), activity.adapter.data.map { it.prodSpecsID })
        // Each line carries its product's postage template and template pay: the one-to-one course is paid by scan and
        // posts nothing, the math course posts its books.
        assertEquals(listOf(0 to 1, 1 to 0), activity.adapter.data.map { it.postageTemplateID to it.templatePay })
    }

    @Test
    fun addedSpecShowsInTheCartAndLeavesItWhenDeleted() {
        val vm = ProductsViewModel()
        vm.addShopCar("1003", "10031")
        assertEquals("10031", await(vm.addShopCarLiveData))

        vm.getShopCarList(1)
        val page = await(vm.shopCartListLiveData)
        assertNotNull("no cart: ${vm.errorLiveData.value?.msg}", page)
        val line = page!!.data.single()
        assertEquals("1003", line.prodBasicID)
        assertEquals("10031", line.prodSpecsID)
        assertEquals(1, line.isValid)

        // The same spec a second time is the server's refusal under the call's tag.
        val again = ProductsViewModel()
        again.addShopCar("1003", "10031")
        assertEquals("addShopCar", await(again.errorLiveData)!!.type)
        assertNull(again.addShopCarLiveData.value)

        val del = ProductsViewModel()
        del.delShopCar(arrayListOf(line.ID))
        assertEquals(listOf(line.ID), await(del.deleteCartLiveData))

        val after = ProductsViewModel()
        after.getShopCarList(1)
        assertEquals("getShopCarList", await(after.errorLiveData)!!.type)
        assertNull(after.shopCartListLiveData.value)
    }

    @Test
    fun invalidLinesAreClearedAndTheCheckedLineIsCheckedOut() {
        // The second seed user's cart: a valid line and one of a course no longer sold.
        TabTestSupport.login("13800000002", "pass6789")
        TabTestSupport.loadUserInfo()
        val activity = Robolectric.buildActivity(ShopCartActivity::class.java).setup().get()
        waitUntil("the cart") { activity.adapter.data.size == 2 }
        val clear = activity.findViewById<View>(R.id.tv_clear_invalid)
        assertEquals(View.VISIBLE, clear.visibility)
        clear.performClick()
        waitUntil("the invalid line cleared") { activity.adapter.data.size == 1 }
        assertEquals(View.GONE, clear.visibility)

        clickRow(activity.findViewById<RecyclerView>(R.id.recycler_view), 0, R.id.iv_check)
        val submit = activity.findViewById<TextView>(R.id.tv_submit)
        assertEquals("结算(1)", submit.text.toString())
        assertEquals("¥9.90", activity.findViewById<TextView>(R.id.tv_total_amount).text.toString())
        submit.performClick()
        val confirm = started<OrderConfirmActivity>(activity)
        assertEquals(listOf("10061"), confirm.prodList!!.map { it.prodSpecsID })
        // The confirmation would clear what it was handed when destroyed, which the test doesn't reach.
        OrderConfirmActivity.sProdList = null

        // Ordered (a course without postage asks no address), the line leaves the open cart.
        waitUntil("the price") { confirm.findViewById<TextView>(R.id.tv_pay_price).text.toString() == "¥9.90" }
        confirm.findViewById<View>(R.id.tv_submit).performClick()
        val ok = (ShadowDialog.getLatestDialog() as OrderProtocolDialog).findViewById<TextView>(R.id.tv_protocol_ok)
        waitFor("the protocol") { ok.visibility == View.VISIBLE && ok.isEnabled }
        ok.performClick()
        waitUntil("the cart emptied") { activity.adapter.data.isEmpty() }
    }
}
