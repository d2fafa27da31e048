/*
 * Shows one product line of an order: setData fills the inflated layout from an OrderProductBean,
 * and onClick opens an appraise, points-product or product-detail screen for that same bean. The
 * bean stored by setData is the state shared between binding and clicking, so setData must run
 * before any tap. The two constructor flags choose the behaviour: canClick decides whether taps
 * are handled at all, and isAppraise sends taps to the appraise screen instead of a detail page.
 */
package com.dallalor.zenratia.ui.order

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.ui.appraise.AppraiseActivity
import com.dallalor.zenratia.ui.appraise.AppraiseContentBean
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.score.shop.ScoreProdDetailActivity
import com.dallalor.zenratia.util.AppUtil
import kotlinx.android.synthetic.main.layout_order_product.view.*

/**
 * 功能：订单里的产品项
 */
class OrderProductView(context: Context, var canClick:Boolean = false, var isAppraise:Boolean = false) : FrameLayout(context),View.OnClickListener {

    // Kept from the last setData call so onClick can read the product's IDs and type.
    var bean: OrderProductBean? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_order_product, this)
        // canClick is only checked here at construction to attach the listener, so setting it to
        // true later adds no listener; setting it to false later still stops onClick from acting.
        if (canClick) {
            setOnClickListener(this)
        }
    }

    fun setData(bean: OrderProductBean, order: OrderBean?) {
        this.bean = bean
        ImgLoader.display(context, AppUtil.resizeOssUrl(bean.prodMainDiagram), iv_logo)
        // The "团购" label shows only when the owning order's orderSource is 10; a null order hides
        // it.
        if (order?.orderSource == 10) {
            tv_activity_flag.visibility = View.VISIBLE
            tv_activity_flag.text = "团购"
        } else {
            tv_activity_flag.visibility = View.GONE
        }
        // Cleared on every call, and nothing below sets it again.
        tv_price_original.text = ""
        // The catalog title is used only when the content is present, has a non-empty title and
        // has an ID above 0; otherwise the plain product name is shown and any compound drawables
        // on the name are removed.
        if (bean.prodContent != null && bean.prodContent.title != null && bean.prodContent.title.isNotEmpty() && bean.prodContent.ID > 0) {
            AppUtil.setCatalogName(tv_name, bean.prodContent?.title, bean.prodContent.prodContentType)
        } else {
            tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            tv_name.text = bean.prodName
        }
        if (bean.specsName.isNullOrEmpty()) {
            // INVISIBLE, not GONE, so the row keeps its height when there is no spec.
            tv_spec.visibility = View.INVISIBLE
        } else {
            tv_spec.visibility = View.VISIBLE
            tv_spec.text = bean.specsName
        }
        // prodSysType 1 is priced in points, with an optional cash part; any other type shows only
        // the cash amount.
        if (bean.prodSysType == 1) {
            var amount = 0.0
            // A null or non-numeric amount throws, is caught and leaves amount at 0, so only the
            // points are shown.
            try {
                amount = bean.amount?.toDouble()!!
            } catch (e: Exception) {
            }
            if (amount > 0) {
                var sb = "${bean.integral}积分+¥${bean.amount}"
                val ssb = SpannableString(sb)
                // For example, "300积分+¥12.5" puts "+" at index 5, so only that one character turns
                // gray3.
                val index = sb.indexOf("+")
                ssb.setSpan(ForegroundColorSpan(resources.getColor(R.color.gray3)), index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                tv_price.text = ssb
            } else {
                tv_price.text = "${bean.integral}积分"
            }
        } else {
            // With no amount, the price is hidden but still takes up its space.
            if (bean.amount == null || bean.amount!!.isEmpty()) {
                tv_price.visibility = View.INVISIBLE
            } else {
                tv_price.visibility = View.VISIBLE
                tv_price.text = "¥${bean.amount}"
            }
        }
    }

    override fun onClick(v: View?) {
        if (canClick) {
            // The appraise target is keyed by the spec ID, with targetType 1.
            if (isAppraise) {
                var targetBean = AppraiseContentBean()
                targetBean.targetID = bean?.prodSpecsID
                targetBean.targetType = 1
                targetBean.prodSpecsID = bean?.prodSpecsID
                targetBean.targetName = bean?.prodName
                targetBean.orderID = bean?.orderID
                AppraiseActivity.start(context, targetBean)
            } else {
                if (bean!!.prodSysType == 1) {
                    ScoreProdDetailActivity.start(context, bean!!.prodBasicID, bean?.prodSpecsID)
                } else {
                    //普通商品
                    if (bean!!.isShow == 1) {
                        ProductDetailActivity.start(context, bean!!.prodBasicID, bean?.prodSpecsID)
                    }
                }
            }
        }
    }
}
