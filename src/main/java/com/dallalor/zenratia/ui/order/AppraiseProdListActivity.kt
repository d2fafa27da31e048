package com.dallalor.zenratia.ui.order

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.OrderBean

/**
 * The order comes in through the companion field, not the intent, so it must be set before the
 * activity starts and is cleared again in onDestroy once the screen is finishing.
 */
class AppraiseProdListActivity : AppBaseActivity() {

    companion object {
        var sOrder: OrderBean? = null
        fun start(context: Context, order: OrderBean) {
            sOrder = order
            val intent = Intent(context, AppraiseProdListActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        super.initData()
        if (sOrder != null) {
            sOrder?.product?.forEach {
                // Each product takes the parent order's ID before its view is built, so the view
                // can tie the product back to the order.
                it.orderID = sOrder?.orderID
                val orderProductView = OrderProductView(mThis!!, true, true)
                orderProductView.setData(it, null)
                findViewById<LinearLayout>(R.id.ll_product).addView(orderProductView)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            sOrder = null
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_appraise_prod_list
    }

}
