/*
 * Robolectric tests of the paper-select screen, run logged in. open builds
 * PaperListSelectV2Activity with the exam ID, the pick limit and an optional keyword. Row taps
 * fill the activity's selectArr, and the title bar's right button sends the pick. A picked paper
 * shows as status 1 on a later opening and ignores taps there.
 */
package com.dallalor.zenratia.ui.kaoshi

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.KaoShiPaperBean
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.ui.TabTestSupport
import com.dallalor.zenratia.ui.kaoshi.select.PaperListSelectV2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Picking the papers of an exam: the offered papers, the pick limit, the pick sent to the server. */
@RunWith(RobolectricTestRunner::class)
class PaperListSelectTest {

    @get:Rule
    val standIn = StandInRule(loggedIn = true)

    /**
     * "arg" carries the exam ID, "arg1" the maximum number of picks and "arg2" an optional paper
     * keyword; the controller is returned already set up.
     */
    private fun open(maxNum: Int, paperKeyword: String? = null): ActivityController<PaperListSelectV2Activity> {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), PaperListSelectV2Activity::class.java)
            .putExtra("arg", "9701").putExtra("arg1", maxNum).putExtra("arg2", paperKeyword)
        return Robolectric.buildActivity(PaperListSelectV2Activity::class.java, intent).setup()
    }

    /**
     * The adapter's element type is erased at runtime, so the cast to a KaoShiPaperBean adapter is
     * unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows(a: PaperListSelectV2Activity) =
        (a.findViewById<RecyclerView>(R.id.recycler_view).adapter as BaseQuickAdapter<KaoShiPaperBean, *>).data

    @Test
    fun pickedPaperBecomesTheUsersCardAndIsNoLongerOffered() {
        // With a limit of one, the second tap below must be refused.
        val a = open(1).get()
        TabTestSupport.waitFor("the offered papers") { rows(a).size == 2 }
        assertEquals(listOf("数学第一阶段测试", "政治模拟卷"), rows(a).map { it.title })
        val list = a.findViewById<RecyclerView>(R.id.recycler_view)
        TabTestSupport.clickRow(list, 0)
        // The limit is one: a second pick is refused with a toast.
        TabTestSupport.clickRow(list, 1)
        assertEquals("选择数量超限", ShadowToast.getTextOfLatestToast())
        // Only the first row's keyword is kept; the refused tap left selectArr unchanged.
        assertEquals(listOf("K801"), a.selectArr)
        // tv_right on the title bar sends the pick to the server.
        a.findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()
        // The server takes the pick, the "select_kaoshi_paper" event closes the screen.
        TabTestSupport.waitFor("the screen to close") { a.isFinishing }

        val again = open(2).get()
        TabTestSupport.waitFor("the offered papers") { rows(again).size == 2 }
        // On reopening, the picked paper reads status 1 and the other reads 0.
        assertEquals(listOf(1, 0), rows(again).map { it.status })
        // A picked paper doesn't react to taps.
        TabTestSupport.clickRow(again.findViewById(R.id.recycler_view), 0)
        // Tapping the picked row adds nothing, even though the limit is now two.
        assertTrue(again.selectArr.isEmpty())
    }

    @Test
    fun finishingWithoutAPickOnlyAsks() {
        val a = open(2).get()
        TabTestSupport.waitFor("the offered papers") { rows(a).isNotEmpty() }
        // Sending with nothing picked only shows a toast, and the screen stays open.
        a.findViewById<TitleBar>(R.id.titlebar).tv_right.performClick()
        assertEquals("请选择试卷", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
    }
}
