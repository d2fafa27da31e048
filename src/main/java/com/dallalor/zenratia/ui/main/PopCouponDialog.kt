/*
 * Lists the given coupons in a RecyclerView inside a translucent dialog that back and outside
 * touches cannot close. Tapping a coupon passes it to AppUtil.gotoUseCoupon for that activity and
 * dismisses the dialog. The close icon, the only other way out, shows after 1.5 seconds.
 */
package com.dallalor.zenratia.ui.main

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.BaseDialog
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 优惠券选择弹窗
 */
class PopCouponDialog(
    val activity: BaseActivity,
    val coupons: ArrayList<CouponBean>
) : BaseDialog(activity, R.style.translucentDialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pop_coupon)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        // With both flags false, the dialog closes only through the close icon or a coupon tap.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val adapter = DialogCouponListAdapter(layoutInflater)
        adapter.data = coupons
        // Transparent dividers as thick as the d_8dp dimension act as spacing, and lastLineVisible
        // adds the same gap after the final item.
        val divider = RecyclerViewItemDecoration.Builder(activity)
            .color(Color.TRANSPARENT)
            .thickness(activity.resources.getDimensionPixelSize(R.dimen.d_8dp))
            .lastLineVisible(true)
            .create()
        findViewById<RecyclerView>(R.id.rv_coupon).addItemDecoration(divider)
        // position indexes the same list given to adapter.data, so it always picks the coupon that
        // was tapped.
        adapter.setOnItemClickListener { _, view, position ->
            AppUtil.gotoUseCoupon(activity, coupons[position])
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rv_coupon).adapter = adapter

        findViewById<ImageView>(R.id.iv_close).visibility = View.INVISIBLE
        // The reveal depends on the app's mHandler; if it is null the close icon never appears,
        // and a coupon tap is the only way to close the dialog.
        HlsApp.instance.mHandler?.postDelayed({
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        }, 1500)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                dismiss()
            }
        }
    }
}
