package com.dallalor.zenratia.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.LoginRepository
import kotlinx.coroutines.runBlocking
import com.dallalor.zenratia.stubserver.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * UserViewModel.getMessageList through UserRepository's joined block (GetMessageListBlock) to the
 * backend stand-in and back into msgListLiveData; logged out, the server's refusal lands in
 * errorLiveData under the call's tag.
 */
@RunWith(RobolectricTestRunner::class)
class UserViewModelMessagesTest {

    @Before
    fun startBackend() {
        BackendStandIn.start()
    }

    @After
    fun stopBackend() {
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
    fun messageListOfTheLoggedInUserReachesItsLiveData() {
        val params = NetPkgUtil.generateMap()
        params["username"] = "13800000001"
        params["password"] = "abc12345"
        val resp = runBlocking { LoginRepository.getInstance().mobilePwdLogin(params) }
        val user: UserInfoBean? = resp.data
        assertNotNull("log-in failed: ${resp.message}", user)
        HlsApp.getInstance().loginSuccess(user!!)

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
