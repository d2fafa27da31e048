package com.dallalor.zenratia.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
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
 * PaperViewModel.getPaperDetail through its helper (getPaperDetailBody) against the stand-in: a paper of
 * several sections reaches its LiveData with each section's title and introduction on the section's
 * first question only; a request that fails lands in errorLiveData under the call's tag.
 */
@RunWith(RobolectricTestRunner::class)
class PaperViewModelDetailTest {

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
