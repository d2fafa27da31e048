package com.dallalor.zenratia.ui.shopcart

import android.os.Looper
import androidx.lifecycle.LiveData
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.viewmodel.LoginViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J24, the shopping cart through ProductsViewModel (the calls ShopCartActivity and the product
 * detail make) against the backend stand-in: a spec added shows in the cart, the same spec twice is
 * refused, and a deleted line leaves the cart, whose empty page the view model reports as its
 * tagged error (the cart screen then shows its empty page).
 */
@RunWith(RobolectricTestRunner::class)
class ShopCartTest {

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

    private fun <T> await(live: LiveData<T>): T? {
        val end = System.currentTimeMillis() + 15_000
        while (live.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return live.value
    }

    @Test
    fun theCartScreenListsTheAddedSpec() {
        val vm = ProductsViewModel()
        vm.addShopCar("1001", "10011")
        assertEquals("10011", await(vm.addShopCarLiveData))

        val activity = Robolectric.buildActivity(ShopCartActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 15_000
        while (activity.adapter.data.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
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
