package com.dallalor.zenratia.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.CoreConfig
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.guide.NewUserGuideActivity
import com.dallalor.zenratia.ui.main.HomeAreaSelectActivity
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The first start, from the launcher through consent, the guide and the area to the main screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule
    val standIn = StandInRule()

    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun <T : Activity> open(intent: Intent, cls: Class<T>): T {
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun firstStartGoesThroughConsentGuideAndAreaToTheMainScreen() {
        val launcher = Robolectric.buildActivity(AppLauncherActivity::class.java).setup().get()

        // The consent dialog comes first; nothing starts before the user agrees.
        waitFor("the consent dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(null, nextStarted())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()

        // The areas load, the SDKs start and the new-user guide opens.
        var next: Intent? = null
        waitFor("the guide") { next = nextStarted(); next != null }
        assertEquals(1, SharePreferencesUtil.getInteger("agree_protocol", 0))
        assertEquals(1, CoreConfig.agree_protocol)
        assertEquals("jpush", HlsApp.instance.pushDeviceType)
        assertTrue(launcher.isFinishing)
        val guide = open(next!!, NewUserGuideActivity::class.java)

        // No area chosen yet: the guide's button leads to the area screen.
        guide.findViewById<View>(R.id.tv_submit).performClick()
        val area = open(nextStarted()!!, HomeAreaSelectActivity::class.java)
        val list = area.findViewById<RecyclerView>(R.id.rv_location)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).findViewById<View>(R.id.ll_item_click).performClick()
        area.findViewById<View>(R.id.tv_submit).performClick()

        // The chosen area is kept and the main screen opens.
        assertEquals("4399", SharePreferencesUtil.getString("AREAID"))
        assertEquals("北京", SharePreferencesUtil.getString("location"))
        assertEquals(MainGroupActivity::class.java.name, nextStarted()?.component?.className)
    }

    /**
     * A later start (consent given, guide seen, area chosen) with a splash ad in the kept theme: the
     * ad counts down from 3 s, then the main screen opens.
     */
    @Test
    fun laterStartShowsTheSplashAdThenTheMainScreen() {
        SharePreferencesUtil.saveInteger("agree_protocol", 1)
        SharePreferencesUtil.saveInteger("guide_version", 2)
        SharePreferencesUtil.saveString("AREAID", "4399")
        NetDataManager.getThemeInfo("12", "4399")
        waitFor("the theme") { !NetDataManager.reqThemeIng }

        val launcher = Robolectric.buildActivity(AppLauncherActivity::class.java).setup().get()
        val timer = launcher.findViewById<TextView>(R.id.tv_timer)
        waitFor("the splash ad") { launcher.findViewById<View>(R.id.iv_advert).visibility == View.VISIBLE && timer.text.isNotEmpty() }
        assertEquals(null, ShadowDialog.getLatestDialog())
        val shown = mutableListOf(timer.text.toString())
        waitFor("the countdown's end") {
            if (timer.text.toString() != shown.last()) shown.add(timer.text.toString())
            launcher.isFinishing
        }
        assertEquals(listOf("3秒", "2秒", "1秒", "0秒"), shown)
        assertEquals(MainGroupActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(launcher.isFinishing)
    }

    /**
     * A later start with a kept splash ad where no area was chosen yet (the user left the area screen
     * on the first start): the area screen opens and the launcher closes behind it.
     */
    @Test
    fun laterStartWithoutAnAreaOpensTheAreaScreenAndClosesTheLauncher() {
        SharePreferencesUtil.saveInteger("agree_protocol", 1)
        SharePreferencesUtil.saveInteger("guide_version", 2)
        NetDataManager.getThemeInfo("12", "0")
        waitFor("the theme") { !NetDataManager.reqThemeIng }

        val launcher = Robolectric.buildActivity(AppLauncherActivity::class.java).setup().get()
        var next: Intent? = null
        waitFor("the area screen") { next = nextStarted(); next != null }
        assertEquals(HomeAreaSelectActivity::class.java.name, next?.component?.className)
        assertTrue(launcher.isFinishing)
    }
}
