package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.MockPapersBean
import com.dallalor.zenratia.bean.ReqMockPaperAnswerBean
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.await
import com.dallalor.zenratia.ui.TabTestSupport.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * ExamViewModel's mock exams against the stand-in: the list of a course's mock papers, each with the
 * user's state from the answer card (copied onto the paper by the view model); a handed-in paper then
 * lists as done with its score.
 */
@RunWith(RobolectricTestRunner::class)
class ExamViewModelMockTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun aHandedInMockPaperListsAsDoneWithItsScore() {
        login("13800000002", "pass6789")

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
