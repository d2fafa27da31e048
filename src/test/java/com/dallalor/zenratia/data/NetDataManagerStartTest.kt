package com.dallalor.zenratia.data

import android.os.Looper
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.util.SPNetDataUtil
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
 * The start-up loads of NetDataManager (through its fetch bodies and task files) against the
 * backend stand-in: the area list and the theme.
 */
@RunWith(RobolectricTestRunner::class)
class NetDataManagerStartTest {
    @Before
    fun start() {
        BackendStandIn.start()
    }

    @After
    fun stop() {
        BackendStandIn.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /** The areas come from the server (not the built-in list) and the theme is kept and cached. */
    @Test
    fun areasAndThemeLoadAtStartUp() {
        NetDataManager.areaSuccess = false // an earlier test in this JVM may have loaded them
        NetDataManager.tryGetIndexPageInfo()
        waitFor { NetDataManager.areaSuccess }
        val areas = NetDataManager.getAreas()!!
        assertEquals(listOf("北京", "上海"), areas.take(2).map { it.districtName })

        NetDataManager.getThemeInfo("12", areas[0].ID)
        waitFor { !NetDataManager.reqThemeIng }
        assertNotNull(NetDataManager.getThemeBean())
        assertTrue(SPNetDataUtil.getString("theme_info").isNotEmpty())
    }
}
