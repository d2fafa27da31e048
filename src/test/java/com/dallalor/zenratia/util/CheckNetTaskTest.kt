package com.dallalor.zenratia.util

import android.os.Looper
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.protocol.OfficeInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * A screen's network check (AppUtil.checkNet, as AppBaseActivity.checkNet runs it -> checkNetTask): the app's
 * servers and the public site are asked in turn, and the toast says which of them answered.
 */
@RunWith(RobolectricTestRunner::class)
class CheckNetTaskTest {

    @After
    fun stopBackend() {
        BackendStandIn.stop()
    }

    private fun checkNetOutcome(): String? {
        val activity = Robolectric.buildActivity(OfficeInfoActivity::class.java).setup().get()
        ShadowToast.reset()
        AppUtil.checkNet(activity)
        val end = System.currentTimeMillis() + 20_000
        var text: String? = null
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            text = ShadowToast.getTextOfLatestToast()
            if (text != null && text.contains("网络")) break
            Thread.sleep(20)
        }
        return text
    }

    @Test
    fun everyServerAnsweringReportsTheNetworkFine() {
        BackendStandIn.start()
        assertEquals("您的网络一切正常", checkNetOutcome())
    }

    @Test
    fun noServerAnsweringReportsTheNetworkAtFault() {
        // Every request goes to a loopback port where nothing listens.
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:9")
        assertEquals("您的网络存在问题，建议切换网络", checkNetOutcome())
    }
}
