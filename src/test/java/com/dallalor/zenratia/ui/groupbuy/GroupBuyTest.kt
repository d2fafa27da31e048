package com.dallalor.zenratia.ui.groupbuy

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.StandInRule
import com.dallalor.zenratia.stubserver.BackendStandIn
import com.dallalor.zenratia.ui.TabTestSupport.clickRow
import com.dallalor.zenratia.ui.TabTestSupport.waitUntil
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The group-buy list screen against the backend stand-in: its rows (ProdGroupBuyAdapter), whose
 * sold figure is the share of the group-buy's limit (capped at 100%) or the plain count when there
 * is no limit, and a row opening its product.
 */
@RunWith(RobolectricTestRunner::class)
class GroupBuyTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun groupBuysListWithPriceTeamSizeAndSales() {
        val activity = Robolectric.buildActivity(ProdGroupBuyListActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the group buys") { activity.adapter!!.data.isNotEmpty() }
        assertEquals(listOf("2027考研数学全程班", "政治冲刺押题班"), activity.adapter!!.data.map { it.prodName })
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)

        fun row(i: Int, id: Int) = rv.getChildAt(i).findViewById<TextView>(id).text.toString()
        assertEquals("¥1980.00", row(0, R.id.tv_price))
        assertEquals("3人团", row(0, R.id.tv_label_group_count))
        assertEquals("已售：75%", row(0, R.id.tv_sale_count))
        assertEquals("立即拼团", row(0, R.id.tv_opt))
        assertEquals("已售：12", row(1, R.id.tv_sale_count))

        // A row opens its product.
        clickRow(rv, 1)
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("1003", detail.getStringExtra("prodID"))
    }

    /** With the server out of reach the list screen shows its empty page (the error reaches it). */
    @Test
    fun unreachableServerShowsTheEmptyPage() {
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:1")
        val activity = Robolectric.buildActivity(ProdGroupBuyListActivity::class.java).setup().get()
        val empty = activity.findViewById<View>(com.dallalor.core.R.id.tv_empty_desc)
        waitUntil("the empty page") { empty.isShown }
    }
}
