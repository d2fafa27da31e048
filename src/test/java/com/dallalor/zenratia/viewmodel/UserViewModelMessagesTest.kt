package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.await
import com.dallalor.zenratia.ui.TabTestSupport.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * UserViewModel.getMessageList through UserRepository's joined block (GetMessageListBlock) to the
 * backend stand-in and back into msgListLiveData; logged out, the server's refusal lands in
 * errorLiveData under the call's tag.
 */
@RunWith(RobolectricTestRunner::class)
class UserViewModelMessagesTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun messageListOfTheLoggedInUserReachesItsLiveData() {
        login()

        val vm = UserViewModel()
        vm.getMessageList(1)
        val page = await(vm.msgListLiveData)
        assertNotNull("no page, error: ${vm.errorLiveData.value?.msg}", page)
        assertTrue(page!!.data.any { it.msgTitle == "欢迎加入" })
        assertNull(vm.errorLiveData.value)
    }

    @Test
    fun messageListWhenLoggedOutPostsTheTaggedError() {
        val vm = UserViewModel()
        vm.getMessageList(1)
        val err = await(vm.errorLiveData)
        assertNotNull(err)
        assertEquals("getMessageList", err!!.type)
        // The refusal comes back as a response (code set), not as a thrown error.
        assertNotNull(err.code)
        assertNull(err.ex)
        assertNull(vm.msgListLiveData.value)
    }
}
