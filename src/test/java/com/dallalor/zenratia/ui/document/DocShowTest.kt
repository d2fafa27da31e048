/*
 * Drives DocShowActivity under Robolectric against the backend that StandInRule serves, with
 * storage permissions granted before each test. One test logs in, passes a DocParamInfo under the
 * "arg" extra, waits for the details and the PDF view, then taps collect and checks both the label
 * and the activity's doc. The other rewrites the seeded document 5009's attach path in
 * BackendStandIn.store so its file can't be fetched. It then checks that the error page reads 下载失败
 * and that nothing is kept under the MD5-of-URL download name.
 */
package com.dallalor.zenratia.ui.document

import android.Manifest
import android.app.Application
import android.content.Intent
import android.widget.TextView
import com.dallalor.core.util.Utils
import com.dallalor.zenratia.R
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.stubserver.str
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.login
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.util.DownloadUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A course document's details load from the stand-in, its file opens, and collecting it marks it collected. */
@RunWith(RobolectricTestRunner::class)
class DocShowTest {
    /**
     * StandInRule is built without loggedIn here, so the first test calls login() itself and the
     * second opens the screen without logging in.
     */
    @get:Rule
    val standIn = StandInRule()

    @Before
    fun setUp() {
        val app: Application = RuntimeEnvironment.getApplication()
        // Granted on the application's shadow before either test builds the activity, since both
        // deal with the document's downloaded file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @Test
    fun documentOpensAndIsCollected() {
        login()
        val doc = DocParamInfo().apply { docID = "5004"; docName = "课程讲义.pdf"; prodID = "1001"; prodSpecsDetailID = "10011" }
        val activity = Robolectric.buildActivity(DocShowActivity::class.java, Intent().putExtra("arg", doc)).setup().get()
        waitFor("the document's details") { activity.docDetail != null }
        assertEquals("课程讲义.pdf", activity.docDetail!!.docName)
        // Its file (the attachment) is downloaded and shown.
        waitFor("the file shown") { activity.findViewById<android.view.View>(R.id.pdf_view).visibility == android.view.View.VISIBLE }

        activity.findViewById<android.view.View>(R.id.ll_collect).performClick()
        val collect = activity.findViewById<TextView>(R.id.tv_collect)
        // The label is polled because the collect answer arrives asynchronously; an isCollect of 1
        // on the activity's doc then matches 已收藏.
        waitFor("the collect answer") { collect.text.toString() == "已收藏" }
        assertEquals(1, activity.doc.isCollect)
    }

    @Test
    fun documentWhoseFileIsMissingShowsDownloadFailedAndKeepsNoFile() {
        // A document whose file the file store doesn't hold: the stand-in answers 404.
        val stored = BackendStandIn.store.objs("docs").first { it.str("docID") == "5009" }
        // Changes the seeded record in place: the /static/ part of its attachment path becomes
        // /oss/, under which the file store holds no such file.
        stored.addProperty("attach", stored.str("attach")!!.replace("/static/", "/oss/"))
        val doc = DocParamInfo().apply { docID = "5009"; docName = "课程讲义.pdf"; prodID = "1002"; prodSpecsDetailID = "10021" }
        val activity = Robolectric.buildActivity(DocShowActivity::class.java, Intent().putExtra("arg", doc)).setup().get()
        val error = activity.findViewById<TextView>(com.dallalor.core.R.id.tv_page_error)
        waitFor("the download failed page") { error.isShown && error.text.toString() == "下载失败" }
        // No answer of the failed download is kept as the document.
        assertFalse(DownloadUtil.get().getDownLoadFile("doc", Utils.getMD5(activity.pdfUrl) + ".pdf").exists())
    }
}
