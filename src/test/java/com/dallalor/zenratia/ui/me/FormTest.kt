package com.dallalor.zenratia.ui.me

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.LoginRepository
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.me.form.FormDetailActivity
import com.dallalor.zenratia.ui.me.form.FormListActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J13: a form of the list opens its detail with the last delivery address, and submitting it records the entry. */
@RunWith(RobolectricTestRunner::class)
class FormTest {

    @Before
    fun setUp() {
        BackendStandIn.start()
        val params = NetPkgUtil.generateMap()
        params["username"] = "13800000001"
        params["password"] = "abc12345"
        HlsApp.getInstance().loginSuccess(runBlocking { LoginRepository.getInstance().mobilePwdLogin(params) }.data!!)
    }

    @After
    fun tearDown() {
        BackendStandIn.stop()
        loginState = false
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what (toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()})" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun formList(): FormListActivity {
        val list = Robolectric.buildActivity(FormListActivity::class.java).setup().get()
        waitFor("the forms") { !list.datas.isNullOrEmpty() }
        return list
    }

    @Test
    fun submitTheFormWithTheLastAddress() {
        var list = formList()
        assertEquals("学员信息登记", list.datas!![0].tableName)
        assertNull(list.datas!![0].logID)
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        rows.measure(0, 0)
        rows.layout(0, 0, 1080, 1920)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(FormDetailActivity::class.java.name, intent.component!!.className)

        val detail = Robolectric.buildActivity(FormDetailActivity::class.java, intent).setup().get()
        waitFor("the detail and the last address") { detail.findViewById<TextView>(R.id.tv_rcv_name).text.toString() == "林晓" }
        assertEquals("学员信息登记", detail.findViewById<TextView>(R.id.tv_form_title).text.toString())
        detail.findViewById<TextView>(R.id.tv_submit).performClick()
        // The delivery details are confirmed first.
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.dallalor.core.R.id.tv_choose_right).performClick()
        waitFor("the submit") { detail.isFinishing }

        list = formList()
        assertTrue(!list.datas!![0].logID.isNullOrEmpty())
    }
}
