/*
 * Bottom-sheet dialog that lets the user pick a payment way and reports the choice as a string
 * key. onCreate marks the key passed in as data_pay as selected. It then shows, hides or fills the
 * installment section from isHbfq, hbfqNotMerge and hbfqArr, and registers the dialog as click
 * listener on each choice row and on the root. onClick maps the tapped row to one of the same keys
 * that data_pay accepts, hands it to lis and dismisses, so a caller can pass the last result back
 * in to show it preselected.
 */
package com.dallalor.zenratia.ui.order.confirm

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dallalor.core.base.BaseActivity
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.HbfqBean

/**
 * lis receives "alipay", "wepay" or "alipay_hbfq_1" to "alipay_hbfq_3". isHbfq turns the
 * installment section on only when it equals 1.
 */
class PayTypeSelectDialog(
    var activity: BaseActivity,
    var data_pay: String?,
    var isHbfq: Int,
    var hbfqNotMerge: Boolean,
    var hbfqArr: ArrayList<HbfqBean>?,
    var lis: (type: String) -> Unit
) : Dialog(activity, R.style.bottomDialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window needs this flag for statusBarColor to take effect; the transparent bar lets
        // the dialog's own background show behind it.
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.dialog_pay_type_select)
        // A null or unknown key matches no branch, so nothing is marked. Plain choices get a check
        // icon, while an installment key gets a highlighted background and white text on its row
        // instead.
        when (data_pay) {
            "alipay" -> findViewById<ImageView>(R.id.iv_check_alipay).visibility = View.VISIBLE
            "wepay" -> findViewById<ImageView>(R.id.iv_check_pay_wx).visibility = View.VISIBLE
            "alipay_hbfq_1" -> {
                findViewById<LinearLayout>(R.id.ll_hbfq_1).setBackgroundResource(R.drawable.shape_main_color_rect_r_bg)
                val c = context.resources.getColor(R.color.real_white)
                findViewById<TextView>(R.id.tv_fq_num_1).setTextColor(c)
                findViewById<TextView>(R.id.tv_fq_price_1).setTextColor(c)
                findViewById<TextView>(R.id.tv_fq_rate_1).setTextColor(c)
            }
            "alipay_hbfq_2" -> {
                findViewById<LinearLayout>(R.id.ll_hbfq_2).setBackgroundResource(R.drawable.shape_main_color_rect_r_bg)
                val c = context.resources.getColor(R.color.real_white)
                findViewById<TextView>(R.id.tv_fq_num_2).setTextColor(c)
                findViewById<TextView>(R.id.tv_fq_price_2).setTextColor(c)
                findViewById<TextView>(R.id.tv_fq_rate_2).setTextColor(c)
            }
            "alipay_hbfq_3" -> {
                findViewById<LinearLayout>(R.id.ll_hbfq_3).setBackgroundResource(R.drawable.shape_main_color_rect_r_bg)
                val c = context.resources.getColor(R.color.real_white)
                findViewById<TextView>(R.id.tv_fq_num_3).setTextColor(c)
                findViewById<TextView>(R.id.tv_fq_price_3).setTextColor(c)
                findViewById<TextView>(R.id.tv_fq_rate_3).setTextColor(c)
            }
        }
        // Any value other than 1 takes the else branch, which hides the title, the rows and the
        // note.
        if (isHbfq == 1) {
            findViewById<TextView>(R.id.tv_hbfq).visibility = View.GONE
            // With hbfqNotMerge the rows are hidden and a note view is shown in their place, and
            // hbfqArr is not read at all.
            if (hbfqNotMerge) {
                findViewById<LinearLayout>(R.id.ll_hbfq).visibility = View.GONE
                findViewById<TextView>(R.id.tv_hbfq_not_merge).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_hbfq).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_hbfq).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_hbfq_not_merge).visibility = View.GONE
                // Rows 1 to 3 are filled from indices 0 to 2, so hbfqArr must be non-null and hold
                // at least three entries here, or this throws. Example: num 6 and price "50.00"
                // show "分6期" and "50.00元/期".
                var bean = hbfqArr!![0]
                findViewById<TextView>(R.id.tv_fq_num_1).text = "分${bean.num}期"
                findViewById<TextView>(R.id.tv_fq_price_1).text = "${bean.price}元/期"
                // A pay value of 1 labels the row as having no handling fee ("0手续费"); any other
                // value labels the price as fee-included ("含手续费").
                if (bean.pay == 1)
                    findViewById<TextView>(R.id.tv_fq_rate_1).text = "0手续费"
                else
                    findViewById<TextView>(R.id.tv_fq_rate_1).text = "含手续费"
                bean = hbfqArr!![1]
                findViewById<TextView>(R.id.tv_fq_num_2).text = "分${bean.num}期"
                findViewById<TextView>(R.id.tv_fq_price_2).text = "${bean.price}元/期"
                if (bean.pay == 1)
                    findViewById<TextView>(R.id.tv_fq_rate_2).text = "0手续费"
                else
                    findViewById<TextView>(R.id.tv_fq_rate_2).text = "含手续费"
                bean = hbfqArr!![2]
                findViewById<TextView>(R.id.tv_fq_num_3).text = "分${bean.num}期"
                findViewById<TextView>(R.id.tv_fq_price_3).text = "${bean.price}元/期"
                if (bean.pay == 1)
                    findViewById<TextView>(R.id.tv_fq_rate_3).text = "0手续费"
                else
                    findViewById<TextView>(R.id.tv_fq_rate_3).text = "含手续费"
            }
        } else {
            findViewById<TextView>(R.id.tv_hbfq).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_hbfq).visibility = View.GONE
            findViewById<TextView>(R.id.tv_hbfq_not_merge).visibility = View.GONE
        }
        // The root is registered so that a tap outside the rows also reaches onClick and closes
        // the dialog without calling lis.
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_hbfq_1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_hbfq_2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_hbfq_3).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_alipay).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_pay_wx).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // when compares the tapped view with each looked-up view by equality. Views with no
        // branch, such as dialog_root, fall through without a callback.
        when (v) {
            findViewById<LinearLayout>(R.id.ll_hbfq_1) -> lis("alipay_hbfq_1")
            findViewById<LinearLayout>(R.id.ll_hbfq_2) -> lis("alipay_hbfq_2")
            findViewById<LinearLayout>(R.id.ll_hbfq_3) -> lis("alipay_hbfq_3")
            findViewById<RelativeLayout>(R.id.rl_alipay) -> lis("alipay")
            findViewById<RelativeLayout>(R.id.rl_pay_wx) -> lis("wepay")
        }
        // This runs after every click, including a click on the root, so the dialog always closes
        // once lis has been called.
        dismiss()
    }
}
