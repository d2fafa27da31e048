/*
 * Binds coupon rows for a product. Each row shows scope and kind tags, a price or exchange panel,
 * a usage threshold and a claim label. The coupon's type picks the branch: types 3 and 4 show
 * exchange text, and the other types show an amount or discount formatted through AppUtil. Text
 * sizes are read once from resources and kept in the two size fields. CouponTagAdapter turns the
 * collected tag strings into views for a TagFlowLayout.
 */
package com.dallalor.zenratia.ui.product.detail

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.StringUtil
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.core.view.flowlayout.TagFlowLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.util.AppUtil

/**
 * 商品优惠券适配器
 */
class ProductCouponListAdapter(var inflater: LayoutInflater) :
    BaseQuickAdapter<CouponBean, BaseViewHolder>(R.layout.adapter_prod_coupon) {
    /**
     * Zero means the sizes have not been read from resources yet.
     */
    var norSize:Int = 0
    var largeSize:Int = 0

    override fun convert(holder: BaseViewHolder, item: CouponBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
        val tagList = ArrayList<String>()
        // Type 4 gets only a scope tag worded for one-to-one products. Other types get a general
        // scope tag, and types 1 and 2 also get a full-reduction or discount tag taken from
        // discountsUnit; unknown codes add no tag.
        if (item.type == 4) {
            when (item.productsType) {
                1 -> tagList.add("全部1对1产品可用")
                2 -> tagList.add("指定1对1产品可用")
            }
        } else {
            when (item.productsType) {
                1 -> tagList.add("全部产品可用")
                2 -> tagList.add("指定产品可用")
            }
            if (item.type == 1 || item.type == 2) {
                when (item.discountsUnit) {
                    1 -> tagList.add("满减券")
                    2 -> tagList.add("折扣券")
                }
            }
        }
        // Resolves both sizes on the first bind only.
        if(norSize == 0){
            norSize = context.resources.getDimensionPixelSize(R.dimen.textsize_16)
            largeSize = context.resources.getDimensionPixelSize(R.dimen.d_32dp)
        }
        holder.itemView.findViewById<TagFlowLayout>(R.id.tag_flow).adapter =
            CouponTagAdapter(inflater, tagList)
        // Types 3 and 4 hide the price panel and show exchange text, product exchange for type 3
        // and one-to-one course exchange for type 4. The threshold text is not touched in this
        // branch.
        if (item.type == 4 || item.type == 3) {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_coupon_exchange).visibility=View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.ll_coupon_price).visibility=View.GONE
            if (item.type == 3)
                holder.itemView.findViewById<TextView>(R.id.tv_exchange).text = "产品兑换"
            else holder.itemView.findViewById<TextView>(R.id.tv_exchange).text = "1对1课程兑换"
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_coupon_exchange).visibility=View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.ll_coupon_price).visibility=View.VISIBLE
            // Unit 1 shows an amount formatted to two decimals and unit 2 a discount to one digit,
            // with the sizes swapped between the two calls. Any other unit clears the price text.
            when (item.discountsUnit) {
                1 -> {
                    val price = StringUtil.formatDot(item.discountsPrice, 2)
                    AppUtil.setPriceTextSize(holder.itemView.findViewById(R.id.tv_price), price,norSize,largeSize,norSize,null)
                }
                2 -> {
                    val discount = StringUtil.formatNumber(item.discountsPrice, 1)
                    AppUtil.setDiscountText(holder.itemView.findViewById(R.id.tv_price), discount,largeSize,norSize)
                }
                else -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_price).text = ""
                }
            }
            // A meetPrice that fails to parse stays 0.0 and shows the no-threshold text. For
            // example, "100" parses to 100.0, which is above 0.0001, so a spend-threshold label is
            // built. "0" gives no threshold.
            if (item.useCondition == 1) {
                var meetPrice = 0.00
                try {
                    meetPrice = item.meetPrice.toDouble()
                } catch (e: Exception) {
                }
                if (meetPrice > 0.0001) {
                    holder.itemView.findViewById<TextView>(R.id.tv_over_money).text =
                        "满${StringUtil.formatDot(item.meetPrice, 2)}元可用"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_over_money).text = "无门槛"
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_over_money).text = "无门槛"
            }
        }
        // The claimed label needs both isGet == 1 and a logged-in state. Otherwise type 3 shows a
        // check-course label and every other type shows claim.
        if (item.isGet == 1 && loginState) {
            holder.itemView.findViewById<TextView>(R.id.tv_get).text = "已领取"
        } else {
            if (item.type == 3) {
                holder.itemView.findViewById<TextView>(R.id.tv_get).text = "查课程"
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_get).text = "领取"
            }
        }
    }

    /**
     * Inflates one tag view per string, unattached to the parent.
     */
    class CouponTagAdapter(var inflater: LayoutInflater, datas: MutableList<String>?) :
        TagAdapter<String>(datas) {
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val view = inflater.inflate(R.layout.adapter_tag_coupon, parent, false)
            view.findViewById<TextView>(R.id.tv_tag).text = t
            return view
        }
    }
}
