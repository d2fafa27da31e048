/*
 * Shows the order's coupons in a bottom dialog backed by `OrderCouponAdapter`. Tapping a coupon
 * toggles it as the selection and reports the result through `lis`; tapping the root or the close
 * button dismisses the dialog. The selection is held both in the dialog's `selected` and in the
 * adapter's `selected`, and `clickItem` updates both so the check mark matches what was reported.
 */
package com.dallalor.zenratia.ui.order.confirm

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CouponBean

import kotlinx.android.synthetic.main.dialog_order_coupon.*

class OrderCouponDialog(var activity: BaseActivity, var coupons: ArrayList<CouponBean>?, var selected: String?, var disableCoupon: ArrayList<String>?
                        , var lis: ((CouponBean?) -> Unit)) : Dialog(activity, R.style.bottomDialog), View.OnClickListener {

    private lateinit var mAdapter: OrderCouponAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.dialog_order_coupon)

        mAdapter = OrderCouponAdapter(layoutInflater, selected, disableCoupon)
        // A null or empty list shows the empty image instead of the list. Fewer than 5 coupons
        // makes the list wrap its content; 5 or more caps it at 280dp so it scrolls.
        if (!coupons.isNullOrEmpty()) {
            mAdapter.data = coupons!!
            if (coupons!!.size < 5) {
                recycler_view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                recycler_view.layoutParams.height = UIUtil.dp2px(activity, 280F)
            }

            iv_empty.visibility = View.GONE
            recycler_view.visibility = View.VISIBLE
        } else {
            iv_empty.visibility = View.VISIBLE
            recycler_view.visibility = View.GONE
        }

        // A transparent decoration acts only as spacing: before the first item, between items and
        // after the last.
        val dividerHeight: Int = activity.resources.getDimensionPixelSize(R.dimen.item_large_divider)
        val decoration = RecyclerViewItemDecoration
                .Builder(activity)
                .color(Color.TRANSPARENT)
                .thickness(dividerHeight)
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create()
        recycler_view.addItemDecoration(decoration)

        recycler_view.adapter = mAdapter

        mAdapter.setOnItemClickListener { baseQuickAdapter, view, i -> clickItem(i) }

        dialog_root.setOnClickListener(this)
        tv_close.setOnClickListener(this)

    }

    // A tap on a disabled coupon is ignored and fires no callback. Tapping the current selection
    // clears it and reports null; tapping any other coupon selects it and reports that coupon. The
    // dialog stays open either way.
    private fun clickItem(position: Int) {
        val data = mAdapter.getItem(position)
        if (disableCoupon?.contains(data.usingID) == true) {
            return
        }

        if (data.usingID == selected) {
            selected = null
            mAdapter.selected = null
            lis.invoke(null)
        } else {
            selected = data.usingID
            mAdapter.selected = selected
            lis.invoke(data)
        }
        // Rebinds the whole list because both the newly tapped row and the previously selected row
        // need their check marks updated.
        mAdapter.notifyDataSetChanged()
    }


    // The root and the close button both just dismiss; choosing a coupon never closes the dialog.
    override fun onClick(v: View?) {
        when (v) {
            dialog_root -> {
                dismiss()
            }
            tv_close -> {
                dismiss()
            }
        }
    }
}
