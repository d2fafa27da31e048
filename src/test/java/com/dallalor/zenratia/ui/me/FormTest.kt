/*
 * Drives the form flow through Robolectric activities: the list loads its forms, a tap on the
 * first row fires an intent that is used to build FormDetailActivity by hand, and the detail is
 * submitted through its confirmation dialog. The list is then built again to read the server's
 * copy of the same form. Login state is a shared top-level flag, so it is cleared after each test.
 */
package com.dallalor.zenratia.ui.me

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.me.form.FormDetailActivity
import com.dallalor.zenratia.ui.me.form.FormListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A form of the list opens its detail with the last delivery address, and submitting it records the entry. */
@RunWith(RobolectricTestRunner::class)
class FormTest {
    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    @After
    fun tearDown() {
        // loginState is top-level state that outlives this test instance, so clearing it keeps the
        // next test from starting logged in.
        loginState = false
    }

    private fun formList(): FormListActivity {
        val list = Robolectric.buildActivity(FormListActivity::class.java).setup().get()
        // The forms arrive asynchronously, so the list is returned only once datas holds at least
        // one entry; the callers' reads of index 0 depend on this wait.
        waitUntil("the forms") { !list.datas.isNullOrEmpty() }
        return list
    }

    @Test
    fun submitTheFormWithTheLastAddress() {
        var list = formList()
        assertEquals("学员信息登记", list.datas!![0].tableName)
        // A null logID is the state before any submission; the final assertion checks that the
        // same row has one afterwards.
        assertNull(list.datas!![0].logID)
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        // The RecyclerView is measured and given a 1080x1920 frame so that a view holder exists
        // for position 0; without a layout pass findViewHolderForAdapterPosition would return null
        // and the !! would throw.
        rows.measure(0, 0)
        rows.layout(0, 0, 1080, 1920)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The click is only recorded on the shadow, and no activity is created; the detail is
        // built from this intent below.
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(FormDetailActivity::class.java.name, intent.component!!.className)

        val detail = Robolectric.buildActivity(FormDetailActivity::class.java, intent).setup().get()
        // The receiver name fills in only after the last address loads, so its text is what the
        // test waits on.
        waitUntil("the detail and the last address") { detail.findViewById<TextView>(R.id.tv_rcv_name).text.toString() == "林晓" }
        assertEquals("学员信息登记", detail.findViewById<TextView>(R.id.tv_form_title).text.toString())
        detail.findViewById<TextView>(R.id.tv_submit).performClick()
        // The delivery details are confirmed first.
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.dallalor.core.R.id.tv_choose_right).performClick()
        // The detail finishes only after the submit succeeds, so isFinishing shows that the server
        // accepted it.
        waitUntil("the submit") { detail.isFinishing }

        // A fresh list reloads from the server, so a non-empty logID shows the entry was recorded
        // there.
        list = formList()
        assertTrue(!list.datas!![0].logID.isNullOrEmpty())
    }
}
