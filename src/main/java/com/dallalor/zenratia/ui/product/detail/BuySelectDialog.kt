/*
 * A dialog that offers to buy the whole course. Its button label shows the group-buy or flash-sale
 * favorable price when curActivity carries the matching ID, and the product price otherwise. Views
 * for buying a single content item are hidden. A click on the button hands the purchase to
 * ProductDetailActivity when that is the host. Any other host gets the product stored in
 * OrderConfirmActivity's static prodDetail before the confirmation screen starts.
 */
package com.dallalor.zenratia.ui.product.detail

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.entity.ProdActivityInfo
import com.dallalor.zenratia.entity.ProdDetailInfo
import com.dallalor.zenratia.ui.order.confirm.OrderConfirmActivity

/**
 * 购买选择弹窗
 */
class BuySelectDialog(var activity: Activity, var prod: ProdDetailInfo,
                      var content: CatalogContentBean, var curActivity: ProdActivityInfo? = null) : Dialog(activity, R.style.translucentDialog), View.OnClickListener {

    var prodDetailActivity: ProductDetailActivity? = null

    var contentID = 0
    var contentPrice: String? = ""
    var contentName: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_buy_select)
        // The as? cast yields null under any other activity, and that null selects the fallback
        // branch in onClick.
        prodDetailActivity = activity as? ProductDetailActivity
        val tvBuyProd = findViewById<TextView>(R.id.tv_buy_prod)
        tvBuyProd.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
        contentID = content.ID
        contentPrice = content.price
        contentName = content.prodContentName
        // A group-buy ID wins over a flash-sale ID when both are set; both show favorablePrice.
        if (!curActivity?.groupBuyID.isNullOrEmpty()) {
            tvBuyProd.text = "团购全课程\n¥${curActivity?.favorablePrice}"
        } else if (!curActivity?.flashSaleID.isNullOrEmpty()) {
            tvBuyProd.text = "秒杀全课程\n¥${curActivity?.favorablePrice}"
        } else {
            tvBuyProd.text = "购买全课程\n¥${prod.price}"
        }
        // Only the whole-course button stays visible.
        findViewById<TextView>(R.id.tv_desc).visibility = View.GONE
        findViewById<TextView>(R.id.tv_content_name).visibility = View.GONE
        findViewById<TextView>(R.id.tv_buy_content).visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.dialog_root -> {
                // Tapping the root layout closes the dialog without buying.
                dismiss()
            }
            com.zenratia.A6072114656807.R.id.tv_buy_content -> {
                // Builds a one-item order for the selected content, with price, real price and
                // subtotal all taken from the content price.
                val orderProd = OrderProductBean()
                orderProd.prodMainDiagram = prod.prodMainDiagram
                orderProd.price = contentPrice
                orderProd.realPrice = contentPrice
                // contentPrice must be non-null and numeric, or this throws.
                orderProd.subtotalPrice = contentPrice!!.toDouble()
                orderProd.prodBasicID = prod.ID
                orderProd.prodName = prod.prodName
                orderProd.prodSpecsID = prod.prodSpecsDetailID
                orderProd.prodContent = content
                orderProd.isProdContent = true
                orderProd.isSelectSchool = 0
                orderProd.isWriteNum = 0
                val prodList = ArrayList<OrderProductBean>()
                prodList.add(orderProd)
                // The order list is handed over through a static field, so it must be set before
                // start is called.
                OrderConfirmActivity.sProdList = prodList
                OrderConfirmActivity.start(activity, 1, null)
                dismiss()
            }
            com.zenratia.A6072114656807.R.id.tv_buy_prod -> {
                if (prodDetailActivity != null) {
                    // A prodBuyStatus of 2 calls gotoPay; any other status starts a purchase
                    // through the activity.
                    if (prodDetailActivity?.prodDetailStatus?.prodBuyStatus == 2) {
                        prodDetailActivity?.gotoPay()
                    } else {
                        // Group-buy and flash-sale purchases both clear the join team with null
                        // before buyByActivity.
                        if (curActivity?.groupBuyID?.isNotEmpty() == true) {
                            prodDetailActivity?.setJoinTeam(null)
                            prodDetailActivity?.buyByActivity()
                        } else if (curActivity?.flashSaleID?.isNotEmpty() == true) {
                            prodDetailActivity?.setJoinTeam(null)
                            prodDetailActivity?.buyByActivity()
                        } else {
                            prodDetailActivity?.normalBuy()
                        }
                    }
                } else {
                    OrderConfirmActivity.prodDetail = prod
                    OrderConfirmActivity.start(activity, 1, null)
                }
                // Runs after every path of this branch.
                dismiss()
            }
        }
    }
}
