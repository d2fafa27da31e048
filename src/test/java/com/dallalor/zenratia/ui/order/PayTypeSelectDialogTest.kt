package com.dallalor.zenratia.ui.order

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.HbfqBean
import com.dallalor.zenratia.ui.order.confirm.PayTypeSelectDialog
import com.dallalor.zenratia.ui.setting.PrivacySettingActivity
import com.dallalor.zenratia.util.AppUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The order's pay-type choice: the Huabei instalment rows show each period's amount as AppUtil.calHbfq
 * works it out (fee-free, or with the buyer's fee), a tap hands back the row's type, and several
 * products that can't be paid in one instalment plan get the notice instead of the rows.
 */
@RunWith(RobolectricTestRunner::class)
class PayTypeSelectDialogTest {

    private val activity by lazy { Robolectric.buildActivity(PrivacySettingActivity::class.java).setup().get() }

    private fun plans(amount: Double): ArrayList<HbfqBean> = arrayListOf(
        HbfqBean().apply { num = 3; pay = 1 },
        HbfqBean().apply { num = 6; pay = 2; dRate = 0.045 },
        HbfqBean().apply { num = 12; pay = 2; dRate = 0.075 }
    ).onEach { AppUtil.calHbfq(amount, it) }

    @Test
    fun instalmentRowsShowThePeriodAmountsAndATapPicksTheRow() {
        var picked: String? = null
        val dialog = PayTypeSelectDialog(activity, "alipay", 1, false, plans(2680.0)) { picked = it }
        dialog.show()
        fun text(id: Int) = dialog.findViewById<TextView>(id).text.toString()
        assertEquals("分3期", text(R.id.tv_fq_num_1))
        assertEquals("893.33元/期", text(R.id.tv_fq_price_1))
        assertEquals("0手续费", text(R.id.tv_fq_rate_1))
        // 2680 / 6 = 446.66 a period plus 2680 × 4.5% / 6 = 20.10 of fee (in doubles 20.0999…).
        assertEquals("466.76元/期", text(R.id.tv_fq_price_2))
        // Laid out, the sheet spans the screen, so the three rows have the room to show their amounts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.window.decorView.width, dialog.window!!.decorView.width)
        assertEquals("含手续费", text(R.id.tv_fq_rate_2))
        assertEquals("240.08元/期", text(R.id.tv_fq_price_3))

        dialog.findViewById<LinearLayout>(R.id.ll_hbfq_2).performClick()
        assertEquals("alipay_hbfq_2", picked)
    }

    @Test
    fun ordersThatCantShareAPlanGetTheNoticeAndOthersNoInstalments() {
        val notMerged = PayTypeSelectDialog(activity, null, 1, true, null) {}
        notMerged.show()
        assertEquals(View.GONE, notMerged.findViewById<View>(R.id.ll_hbfq).visibility)
        assertEquals(View.VISIBLE, notMerged.findViewById<View>(R.id.tv_hbfq_not_merge).visibility)

        var picked: String? = null
        val noHbfq = PayTypeSelectDialog(activity, null, 0, false, null) { picked = it }
        noHbfq.show()
        assertEquals(View.GONE, noHbfq.findViewById<View>(R.id.ll_hbfq).visibility)
        noHbfq.findViewById<View>(R.id.rl_pay_wx).performClick()
        assertEquals("wepay", picked)
    }
}
