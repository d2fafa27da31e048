/*
 * Drives LoginViewModel, OrderViewModel and ProductViewModel against BackendStandIn and reads
 * results from their LiveData through await. Success arrives on a call's own LiveData. Failure
 * arrives on errorLiveData, and its type names the call that failed. The logIn helper must run
 * first in each test that needs a user: it logs in the seed account, checks that a user came back
 * and passes it to HlsApp.loginSuccess. The offline test then points BackendStandIn.PROPERTY at a
 * loopback port, so the next request gets no answer.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.entity.req.ReqCreateOrderBean
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The log-in, order and study view models through their joined helper blocks against the backend
 * stand-in: log-in by password (and its refusal), a profile update that fails offline, an order
 * that stays unpaid in the order list, and a free course that the study list then holds.
 */
@RunWith(RobolectricTestRunner::class)
class LoginOrderStudyViewModelTest {
    @get:Rule
    val standIn = StandInRule()

    private fun logIn(): UserInfoBean {
        val vm = LoginViewModel()
        vm.mobilePwdLogin("13800000001", "abc12345")
        val user = await(vm.loginLiveData)
        // The assertion message includes errorLiveData's msg, so a failed log-in reports the
        // server's reason.
        assertNotNull("log-in failed: ${vm.errorLiveData.value?.msg}", user)
        HlsApp.getInstance().loginSuccess(user!!)
        return user
    }

    @Test
    fun passwordLogInPostsTheUserAndAWrongPasswordItsTaggedRefusal() {
        val user = logIn()
        assertEquals("13800000001", user.mobile)

        val vm = LoginViewModel()
        vm.mobilePwdLogin("13800000001", "wrong-password")
        val err = await(vm.errorLiveData)
        assertNotNull(err)
        assertEquals("mobilePwdLogin", err!!.type)
        // A refused log-in posts only the error; loginLiveData stays null.
        assertNull(vm.loginLiveData.value)
    }

    @Test
    fun aProfileUpdateThatCannotReachTheServerFailsUnderItsOwnTag() {
        val user = logIn()
        // The network is gone: nothing answers at the backend's address.
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:1")
        val vm = LoginViewModel()
        vm.updateUserInfo(user)
        val err = await(vm.errorLiveData)
        assertNotNull(err)
        assertEquals("updateUserInfo", err!!.type)
        assertNull(vm.updateUserInfoLiveData.value)
    }

    @Test
    fun aCreatedOrderStaysUnpaidInTheOrderList() {
        logIn()
        val vm = OrderViewModel()
        val bean = ReqCreateOrderBean().apply {
            productData = arrayListOf(ReqCreateOrderBean.ProdData().apply {
                prodBasicID = "1003"
                prodSpecsID = "10031"
            })
        }
        vm.createOrder("client/order/create", bean)
        val created = await(vm.createOrderLiveData)
        assertNotNull("no order: ${vm.errorLiveData.value?.msg}", created)

        vm.getOrderList("1", 1, false)
        val page = await(vm.orderListLiveData)
        assertNotNull("no list: ${vm.errorLiveData.value?.msg}", page)
        // first throws NoSuchElementException if the new order's ID is missing from page 1 of the
        // list.
        val order = page!!.data.first { it.orderID == created!!.orderID }
        assertEquals(0, order.isPayment)
        assertEquals("1", order.orderStatus)
    }

    @Test
    fun aFreeCourseTakenShowsInTheStudyList() {
        logIn()
        val orderVm = OrderViewModel()
        orderVm.createFreeOrder("1002", "10021")
        assertNotNull("free order refused: ${orderVm.errorLiveData.value?.msg}", await(orderVm.createFreeOrderLiveData))

        val productVm = ProductViewModel()
        productVm.getStudyList("全部", 1)
        val page = await(productVm.studyListLiveData)
        assertNotNull("no study list: ${productVm.errorLiveData.value}", page)
        // The course is matched on either prodID or ID, so the check passes whichever field the
        // study-list entry fills.
        assertTrue(page!!.data.any { it.prodID == "1002" || it.ID == "1002" })
    }
}
