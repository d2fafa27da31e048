/*
 * Exercises OrderCouponDialog hosted by an unrelated settings activity: two coupons are listed,
 * the callback's usingID values are collected in order, and rows are tapped by child index. After
 * every tap that changes the choice, the list is laid out again so the check icons show the
 * dialog's current state.
 */
package com.dallalor.zenratia.ui.order

import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.ui.order.confirm.OrderCouponDialog
import com.dallalor.zenratia.ui.setting.PrivacySettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The coupon choice on the order confirmation: a tap picks a coupon, a second tap on it drops it,
 * and a coupon the order can't take stays listed but can't be picked.
 */
@RunWith(RobolectricTestRunner::class)
class OrderCouponDialogTest {

    /**
     * Both coupons have the same terms, so only usingID and name tell the rows apart.
     */
    private fun coupon(id: String, name: String) = CouponBean().apply {
        usingID = id
        this.name = name
        type = 1
        discountsUnit = 1
        discountsPrice = "50"
        useCondition = 1
        meetPrice = "500"
        effective = 1
    }

    @Test
    fun aTapPicksASecondDropsAndADisabledCouponCantBePicked() {
        val activity = Robolectric.buildActivity(PrivacySettingActivity::class.java).setup().get()
        val picks = ArrayList<String?>()
        // The last argument names u2, the row the test expects the dialog to refuse.
        val dialog = OrderCouponDialog(activity, arrayListOf(coupon("u1", "政治立减50"), coupon("u2", "满1000减200")), null, arrayListOf("u2")) {
            picks.add(it?.usingID)
        }
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_view)
        // Runs pending main-thread work, then measures the list at 1080 wide and at most 1920 high
        // and lays it out, so getChildAt returns rows bound to the current data.
        fun relayout() {
            shadowOf(Looper.getMainLooper()).idle()
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
        }
        fun row(i: Int) = list.getChildAt(i)
        relayout()

        row(0).performClick()
        assertEquals(listOf<String?>("u1"), picks)
        relayout()
        assertTrue(row(0).findViewById<ImageView>(R.id.iv_check).isSelected)

        // The coupon the order can't take: no pick, the first stays checked.
        row(1).performClick()
        assertEquals(listOf<String?>("u1"), picks)

        row(0).performClick()
        // A second tap on the picked row hands back null, which is recorded as a null entry after
        // u1.
        assertEquals(listOf("u1", null), picks)
        relayout()
        assertFalse(row(0).findViewById<ImageView>(R.id.iv_check).isSelected)
    }
}
