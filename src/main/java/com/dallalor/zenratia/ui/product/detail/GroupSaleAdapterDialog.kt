// BRVAH's data setter is internal to the library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dallalor.zenratia.ui.product.detail

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.GroupbuyBean
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.order.confirm.OrderConfirmActivity

/**
 * A bottom-styled dialog that lists the product's group-buy teams. A tap on a team's join button
 * starts an order for that team, or sends the user to login.
 */
class GroupSaleAdapterDialog(
    var activity: Activity,
    var product: ProductDetailBean
)  : Dialog(activity, R.style.bottomDialog)  , View.OnClickListener {
    /**
     * Set in onCreate and null before then; joinGroupSale relies on that with !!.
     */
    var mGroupSaleAdapter: ProdGroupSaleAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 21 and above, the window draws behind the status bar and makes it transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            }
        }
        setContentView(R.layout.dialog_group_sale_adapter)

        this.mGroupSaleAdapter = ProdGroupSaleAdapter()
        mGroupSaleAdapter?.data = product.groupbuy.teams
        // With fewer than 5 teams, the list wraps its content; with 5 or more it is fixed at 280dp
        // and scrolls. For example, 3 teams wrap, while 8 teams are capped at 280dp.
        if (product.groupbuy.teams.size < 5) {
            findViewById<RecyclerView>(R.id.recycler_view)
                .layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            findViewById<RecyclerView>(R.id.recycler_view)
                .layoutParams.height = UIUtil.dp2px(activity, 280f)
        }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mGroupSaleAdapter
        // Only views registered here trigger the item-child click listener below.
        mGroupSaleAdapter?.addChildClickViewIds(R.id.tv_join_group)

        mGroupSaleAdapter?.setOnItemChildClickListener { _, _, position ->
            joinGroupSale(position)
        }

        findViewById<LinearLayout>(R.id.dialog_root)
            .setOnClickListener(this)
        findViewById<TextView>(R.id.tv_close).setOnClickListener(this)
    }

    /**
     * A team opens the order screen only if its endTime, in milliseconds, is later than now; an
     * expired team opens nothing. The dialog is dismissed in every case.
     */
    private fun joinGroupSale(position: Int) {
        if (loginState) {
            val now = System.currentTimeMillis()
            if ((mGroupSaleAdapter!!.getItem(position) as GroupbuyBean.TeamsBean).endTime > now) {
                // The product is handed over through this property, not the intent, so it has to
                // be set before start is called.
                OrderConfirmActivity.prodDetail = product
                OrderConfirmActivity.start(
                    activity,
                    0,
                    "groupSale",
                    (mGroupSaleAdapter!!.getItem(position) as GroupbuyBean.TeamsBean).teamID
                )
            }
        } else {
            LoginByWechatActivity.start(activity)
        }
        dismiss()
    }

    override fun onClick(v: View?) {
        // Taps on the root layout or the close text both dismiss the dialog; the tapped view is
        // matched by looking each view up again.
        if (v == findViewById<LinearLayout>(R.id.dialog_root)) {
            dismiss()
        } else if (v == findViewById<TextView>(R.id.tv_close)) {
            dismiss()
        }
    }
}
