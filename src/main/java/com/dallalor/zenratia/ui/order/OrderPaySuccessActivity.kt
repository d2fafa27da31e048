/*
 * Confirms a finished payment for the order held in the companion object, closes any open order
 * detail screens, and offers two exits: the order list or a customer service mini program. The
 * caller must set orderBean before start(). Without it, initData finishes at once. onDestroy
 * clears it only when the activity is really finishing, so a recreated instance still finds it.
 * The frame animation on the service icon runs between onStart and onStop.
 */
package com.dallalor.zenratia.ui.order

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.order.confirm.OrderDetailActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.WeChatUtil

/**
 * 付款成功后的页面
 */
class OrderPaySuccessActivity : AppBaseActivity() {

    companion object {
        /**
         * 订单实体
         */
        var orderBean: OrderBean? = null

        fun start(context: Context) {
            context.startActivity(Intent(context, OrderPaySuccessActivity::class.java))
        }
    }

    var mAnimDrawable: AnimationDrawable? = null

    override fun initData() {
        super.initData()
        //结束订单详情页面
        ActivityTask.getInstance().finishAllActivity(OrderDetailActivity::class.java)
        if (orderBean == null) {
            finish()
            return
        }
        //刷新头部提示文字
        val stringBuilder = StringBuilder()
        stringBuilder.append("您已成功购买【")
        // The product name and the closing bracket are added only when the order has at least one
        // product, and only the first product is named.
        if (!orderBean?.product.isNullOrEmpty()) {
            stringBuilder.append("${orderBean!!.product[0].prodName}】")
        }
        findViewById<TextView>(R.id.tv_desc).text = stringBuilder
        var amount = 0.0
        // Any failure here, including a null amount hitting !!, leaves amount at 0.0, which hides
        // the service icon below.
        try {
            amount = orderBean?.amount!!.toDouble()
        } catch (e: Exception) {
        }
        // The icon shows only when the order system is not 1, the user's ifAdd is not 1, and the
        // amount is above 0.001 and below 300: 99.5 shows it, while 300 or 0 hides it.
        if (orderBean?.prodSysType == 1 ||
            (NetDataManager.userInfoBean?.ifAdd == 1) ||
            !(amount > 0.001 && amount < 300)
        ) {
            findViewById<ImageView>(R.id.iv_goto_kefu).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_goto_kefu).visibility = View.VISIBLE
            (findViewById<ImageView>(R.id.iv_goto_kefu).drawable as? AnimationDrawable)?.let {
                mAnimDrawable = it
            }
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_order_detail).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_goto_kefu).setOnClickListener(this)
    }

    override fun onStop() {
        super.onStop()
        mAnimDrawable?.stop()
    }

    override fun onStart() {
        super.onStart()
        mAnimDrawable?.start()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.tv_order_detail -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    // Opens the order list only if one is not already in the task stack, passing
                    // whether the order system is 1; this page finishes either way.
                    if (!ActivityTask.getInstance()
                            .contains(OrderListActivity::class.java)
                    ) {
                        OrderListActivity.start(
                            mThis,
                            orderBean?.prodSysType == 1
                        )
                    }
                    finish()
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            com.zenratia.A6072114656807.R.id.iv_goto_kefu -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    // The stored area id is passed to the mini program page as its area query
                    // parameter.
                    val areaId = SharePreferencesUtil.getString("AREAID")
                    WeChatUtil.openMiniProgram(
                        "YOUR_MINI_PROGRAM_ID",
                        "pages/other/gift?area=$areaId"
                    )
                    finish()
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) orderBean = null
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_order_pay_success
    }
}
