/*
 * A bottom-styled dialog listing coupons with a claim button on each row. onCreate builds the
 * adapter over the coupons list and routes taps on the tv_get child view to getCoupon. getCoupon
 * either sends the user to login or asks the activity-scoped CouponViewModel to receive the
 * coupon. It never refreshes the list itself; the rows change only when updateAdapter is called.
 */
package com.dallalor.zenratia.ui.product.detail

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.viewmodel.CouponViewModel

import java.util.ArrayList

class ProdCouponAdapterDialog(var activity: BaseActivity, var coupons: ArrayList<CouponBean>) :
    Dialog(activity, R.style.bottomDialog), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        // Makes the status bar area transparent behind the dialog when a window exists.
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.dialog_prod_coupon_adapter)
        mAdapter = ProductCouponListAdapter(layoutInflater)
        mAdapter.data = coupons
        // Fewer than 5 coupons wrap their content. At 5 or more the list is capped at 280dp and
        // scrolls.
        if (coupons.size < 5) {
            findViewById<RecyclerView>(R.id.recycler_view).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            findViewById<RecyclerView>(R.id.recycler_view).layoutParams.height =
                UIUtil.dp2px(activity, 280f)
        }
        val divider_height = activity.resources.getDimensionPixelSize(R.dimen.item_large_divider)

        // A transparent decoration serves purely as spacing, including above the first item and
        // below the last.
        val itemDecoration =
            RecyclerViewItemDecoration.Builder(activity).color(Color.TRANSPARENT).thickness(divider_height)
                .firstLineVisible(true)
                .lastLineVisible(true)
                .create()
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        // Fires only for child views registered through addChildClickViewIds below.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            getCoupon(position)
        }
        mAdapter.addChildClickViewIds(com.zenratia.A6072114656807.R.id.tv_get)

        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_close).setOnClickListener(this)
    }

    /**
     * Assigned in onCreate; calling updateAdapter before the dialog is created throws.
     */
    private lateinit var mAdapter: ProductCouponListAdapter

    fun updateAdapter() {
        mAdapter.notifyDataSetChanged()
    }

    private fun getCoupon(position: Int) {
        // A logged-out user is sent to login and the dialog closes.
        if (!loginState) {
            LoginByWechatActivity.start(activity)
            dismiss()
            return
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        val bean = mAdapter.getItem(position)
        // Coupons already claimed (isGet == 1) are ignored.
        if (bean.isGet == 1) {
            return
        }
        // Using the activity as the owner shares that activity's CouponViewModel instance, not one
        // private to the dialog.
        ViewModelProvider(activity).get(CouponViewModel::class.java).recvCoupon(bean.ID)
    }

    override fun onClick(v: View?) {
        // A tap on the root layout or the close text dismisses the dialog.
        when (v) {
            findViewById<LinearLayout>(R.id.dialog_root),
            findViewById<TextView>(R.id.tv_close) -> {
                this.dismiss()
            }
        }
    }
}
