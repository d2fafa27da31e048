package com.dallalor.zenratia.ui.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.MsgPopBean
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport.waitFor
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The main screen's pop-up messages: the list the stand-in serves for the area comes through ProductsViewModel
 * and shows in PopMsgDialogFragment, which reports the message read.
 */
@RunWith(RobolectricTestRunner::class)
class PopMsgTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Read reports are found by the suffix of each record's "kind".
     */
    private fun readReports() = BackendStandIn.store.objs("records")
        .filter { it.get("kind").asString.endsWith("popupMessage/read") }

    @Test
    fun popUpMessageFromTheServerShowsItsTextAndIsReportedRead() {
        // An empty AppCompatActivity is enough to own the view model, the observer and the
        // fragment.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val vm = ViewModelProvider(activity).get(ProductsViewModel::class.java)
        var list: ArrayList<MsgPopBean>? = null
        vm.popMsgsLiveData.observe(activity) { list = it }
        vm.getMsgPopList("4399")
        waitFor("the pop-up messages") { list != null }
        assertEquals(listOf("9001"), list!!.map { it.ID })

        val pop = PopMsgDialogFragment(list!![0])
        pop.show(activity.supportFragmentManager, "popMsgDialogFragment")
        // Runs the pending fragment transaction so the dialog is shown before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(pop.dialog!!.isShowing)
        assertEquals("新学期课程已上线，登录后在学习中心开始学习。", pop.findViewById<TextView>(R.id.tv_msg_content).text.toString())
        // No link: no button to follow it; no picture: the picture stays hidden.
        assertEquals(View.GONE, pop.findViewById<View>(R.id.tv_goto).visibility)
        // The read report is sent after the dialog is shown, so the test waits for it.
        waitFor("the read report") { readReports().isNotEmpty() }
        assertEquals(View.GONE, pop.findViewById<View>(R.id.iv_msg_pic).visibility)
        // Exactly one report exists, and it refers to message 9001.
        assertTrue(readReports().single().toString().contains("9001"))

        pop.findViewById<View>(R.id.iv_close_dialog).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Once the close button has dismissed it, the fragment holds no dialog.
        assertEquals(null, pop.dialog)
    }
}
