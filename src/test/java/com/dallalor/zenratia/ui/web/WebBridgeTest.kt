package com.dallalor.zenratia.ui.web

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.AppLauncherActivity
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A link opens in the web screen, which loads the page and answers it through the JS bridge. */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    @get:Rule
    val standIn = StandInRule()

    private val link = "https://www.backend.example/activity/spring.html"

    @Before
    fun setUp() {
        SharePreferencesUtil.saveInteger("agree_protocol", 1)
        SharePreferencesUtil.saveInteger("guide_version", 2)
        SharePreferencesUtil.saveString("AREAID", "4399")
        SharePreferencesUtil.saveString("location", "北京")
    }

    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun splashAdLinkOpensTheWebPageAndTheBridgeGivesThePageTheUser() {
        // The theme (kept from an earlier start) has a splash ad linking to a web page.
        BackendStandIn.store.cfg("theme").asJsonObject.getAsJsonArray("ad")[0].asJsonObject.addProperty("appPath", link)
        NetDataManager.getThemeInfo("12", "4399")
        waitFor("the theme") { !NetDataManager.reqThemeIng }

        val launcher = Robolectric.buildActivity(AppLauncherActivity::class.java).setup().get()
        val ad = launcher.findViewById<View>(R.id.iv_advert)
        waitFor("the splash ad") { ad.visibility == View.VISIBLE }
        ad.performClick()
        assertTrue(launcher.isFinishing)
        // The main screen opens, and the ad's page over it (the latest start comes first).
        val web = nextStarted()!!
        assertEquals(link, web.dataString)
        assertEquals(MainGroupActivity::class.java.name, nextStarted()?.component?.className)

        val page = Robolectric.buildActivity(WebActivity::class.java, web).setup().get()
        assertTrue(!page.isFinishing)
        val webView = shadowOf(page.findViewById<WebView>(R.id.web_view))
        assertEquals(link, webView.lastLoadedUrl)

        // The page asks the app for the user; the answer carries the chosen area.
        val bridge = webView.getJavascriptInterface("zenratiaAndroid") as JsCallback
        bridge.webInvokeApp("{\"type\":\"getUserInfo\"}")
        shadowOf(Looper.getMainLooper()).idle()
        val answer = webView.lastLoadedUrl
        assertTrue(answer, answer.startsWith("javascript:appInvokeWeb("))
        assertTrue(answer, answer.contains("4399") && answer.contains("北京"))
    }

    @Test
    fun aPageOfAnotherSiteAskingForTheUserGetsNoAnswer() {
        // A link to another site opens in the same web screen, and that page asks for the user too.
        val other = "https://www.partner.test/spring.html"
        val page = Robolectric.buildActivity(WebActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(other))).setup().get()
        val webView = shadowOf(page.findViewById<WebView>(R.id.web_view))
        (webView.getJavascriptInterface("zenratiaAndroid") as JsCallback).webInvokeApp("{\"type\":\"getUserInfo\"}")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(other, webView.lastLoadedUrl)
    }
}
