package com.dallalor.zenratia.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.MockPapersBean
import com.dallalor.zenratia.bean.ReqMockPaperAnswerBean
import com.dallalor.zenratia.stubserver.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * ExamViewModel's mock exams against the stand-in: the list of a course's mock papers, each with the
 * user's state from the answer card (copied onto the paper by the view model); a handed-in paper then
 * lists as done with its score.
 */
@RunWith(RobolectricTestRunner::class)
class ExamViewModelMockTest {

    @Before
    fun startBackend() {
        BackendStandIn.start()
    }

    @After
    fun stopBackend() {
        BackendStandIn.stop()
    }

    private fun <T> await(live: LiveData<T>, done: (T) -> Boolean = { true }): T? {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            live.value?.let { if (done(it)) return it }
            Thread.sleep(10)
        }
        return live.value
    }

    @Test
    fun aHandedInMockPaperListsAsDoneWithItsScore() {
        val login = LoginViewModel()
        login.mobilePwdLogin("13800000002", "pass6789")
        HlsApp.getInstance().loginSuccess(await(login.loginLiveData)!!)

        val vm = ExamViewModel()
        vm.getMockPapers("1001")
        val before = await(vm.mockPapersLiveData)
        assertNotNull("no papers: ${vm.errorLiveData.value}", before)
        val paper = before!!.papers!!.first()
        assertEquals("0", paper.status)

        vm.submitMockAnswer(ReqMockPaperAnswerBean().apply {
            prodID = "1001"
            paperID = paper.paperID
            card = HashMap()
        })
        var after: MockPapersBean? = null
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            vm.getMockPapers("1001")
            after = await(vm.mockPapersLiveData) { it !== before }
            if (after?.papers?.first { it.paperID == paper.paperID }?.status == "1") break
            Thread.sleep(50)
        }
        val done = after!!.papers!!.first { it.paperID == paper.paperID }
        assertEquals("1", done.status)
        assertTrue(done.point != null)
    }
}
