package com.dallalor.zenratia.data

import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.util.SPNetDataUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start-up loads of NetDataManager (through its fetch bodies and task files) against the
 * backend stand-in: the area list and the theme.
 */
@RunWith(RobolectricTestRunner::class)
class NetDataManagerStartTest {
    @get:Rule
    val standIn = StandInRule()

    /** The areas come from the server (not the built-in list) and the theme is kept and cached. */
    @Test
    fun areasAndThemeLoadAtStartUp() {
        NetDataManager.areaSuccess = false // an earlier test in this JVM may have loaded them
        NetDataManager.tryGetIndexPageInfo()
        waitUntil("the areas") { NetDataManager.areaSuccess }
        val areas = NetDataManager.getAreas()!!
        assertEquals(listOf("北京", "上海"), areas.take(2).map { it.districtName })

        NetDataManager.setThemeBean(null) // nor the theme an earlier test left
        NetDataManager.getThemeInfo("12", areas[0].ID)
        waitUntil("the theme") { !NetDataManager.reqThemeIng }
        assertNotNull(NetDataManager.getThemeBean())
        assertTrue(SPNetDataUtil.getString("theme_info").isNotEmpty())
    }
}
