/*
 * Opens MyAgreementsActivity for a logged-in user, checks its two seeded agreements by template
 * name, then taps each row. The first row, a signed agreement, starts ESignedPdfWebShowActivity
 * with the signed PDF's URL under "arg". That screen's web view is checked with assertAssetPage
 * against the bundled pdfexueshi page and that URL. The second row, one still to sign, starts
 * ESignPdfShowActivity with the agreement ID 9302 instead.
 */
package com.dallalor.zenratia.ui.esign

import android.Manifest
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.assertAssetPage
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.esign.sign.ESignPdfShowActivity
import com.dallalor.zenratia.ui.esign.sign.ESignedPdfWebShowActivity
import com.dallalor.zenratia.ui.esign.sign.MyAgreementsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** My agreements lists the user's agreements; a signed one opens the signed PDF in the assets' page, one to sign opens the template. */
@RunWith(RobolectricTestRunner::class)
class MyAgreementsTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @Before
    fun setUp() {
        shadowOf(HlsApp.getInstance()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    @Test
    fun listAndOpenBySignState() {
        val activity = Robolectric.buildActivity(MyAgreementsActivity::class.java).setup().get()
        waitUntil("the agreements") { activity.adapter!!.data.isNotEmpty() }
        assertEquals(listOf("课程服务协议", "退费保障协议"), activity.adapter!!.data.map { it.esignTemplateName })

        val rows = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The list is measured and laid out by hand at 1080 by 1920 so view holders exist for
        // positions 0 and 1; unlaid, findViewHolderForAdapterPosition would give null.
        rows.measure(0, 0)
        rows.layout(0, 0, 1080, 1920)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Idles the main looper so work the click posts has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val signed = shadowOf(activity).nextStartedActivity
        assertEquals(ESignedPdfWebShowActivity::class.java.name, signed.component!!.className)
        assertTrue(signed.getStringExtra("arg")!!.endsWith("/static/agreement_9301.pdf"))
        val shown = Robolectric.buildActivity(ESignedPdfWebShowActivity::class.java, signed).setup().get()
        assertAssetPage(shown.findViewById(R.id.web_view), "pdfexueshi/index.html", signed.getStringExtra("arg")!!)

        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val toSign = shadowOf(activity).nextStartedActivity
        assertEquals(ESignPdfShowActivity::class.java.name, toSign.component!!.className)
        assertEquals("9302", toSign.getStringExtra("arg"))
    }
}
