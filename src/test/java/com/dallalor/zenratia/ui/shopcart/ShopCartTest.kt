package com.dallalor.zenratia.ui.shopcart

import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.await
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

/**
 * J24, the shopping cart through ProductsViewModel (the calls ShopCartActivity and the product
 * detail make) against the backend stand-in: a spec added shows in the cart, the same spec twice is
 * refused, and a deleted line leaves the cart, whose empty page the view model reports as its
 * tagged error (the cart screen then shows its empty page).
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

        val activity = Robolectric.buildActivity(ShopCartActivity::class.java).setup().get()
        waitUntil("the cart") { activity.adapter.data.isNotEmpty() }
        assertEquals(listOf("10011"), activity.adapter.data.map { it.prodSpecsID })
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
}
