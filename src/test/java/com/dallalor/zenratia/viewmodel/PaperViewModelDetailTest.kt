package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.LiveData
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
 * PaperViewModel.getPaperDetail through its helper (getPaperDetailBody) against the stand-in: a paper of
 * several sections reaches its LiveData with each section's title and introduction on the section's
 * first question only; a request that fails lands in errorLiveData under the call's tag.
 */
@RunWith(RobolectricTestRunner::class)
class PaperViewModelDetailTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun eachSectionTitlesItsFirstQuestion() {
        val vm = PaperViewModel()
        vm.getPaperDetail("802")
        val info = await(vm.paperQuestionInfoLiveData)
        assertNotNull("no paper: ${vm.errorLiveData.value?.msg}", info)
        val sections = info!!.structure
        assertTrue(sections.size > 1)
        for (section in sections) {
            assertEquals(section.structureName, section.questions[0].structureName)
            assertEquals(section.structureDescription, section.questions[0].structureDescription)
            section.questions.drop(1).forEach { assertNull(it.structureName) }
        }
    }

    @Test
    fun anUnreachableServerPostsTheTaggedError() {
        // Every request goes to a loopback port where nothing listens.
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:9")
        val vm = PaperViewModel()
        vm.getPaperDetail("802")
        val err = await(vm.errorLiveData)
        assertNotNull(err)
        assertEquals("getPaperDetail", err!!.type)
        assertNotNull(err.ex)
        assertNull(vm.paperQuestionInfoLiveData.value)
    }
}
