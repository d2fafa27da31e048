/*
 * Binds CouponBean items to list rows, with a row layout for usable, used or other coupons chosen
 * once from the status string given at construction. Each bind builds a validity line and a list
 * of tag strings from the coupon's type, product scope and discount unit. The tags are shown by
 * the nested CouponTagAdapter, whose tag style also depends on status. Types 3 and 4 show an
 * exchange label, while other types show a price and a threshold line. The use-button text is set
 * only for status "1".
 */
package com.dallalor.zenratia.ui.coupon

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
import com.dallalor.zenratia.util.AppUtil

/**
 * 优惠卷列表
 */
class CouponListAdapter(var inflater: LayoutInflater, var status: String) : BaseQuickAdapter<CouponBean, BaseViewHolder>(
    when (status) {
        "1" -> R.layout.adapter_coupon
        "2" -> R.layout.adapter_coupon_used
        else -> R.layout.adapter_coupon_invalid
    }
) {

    // A value of 0 means not yet resolved. Both sizes are read from dimension resources on the
    // first bind and then reused.
    var norSize: Int = 0
    var largeSize: Int = 0

    override fun convert(holder: BaseViewHolder, item: CouponBean) {
        // An effective value of 1 means permanent. Any other value shows the begin and end strings
        // joined into a date range.
        val effectiveText = if (item.effective == 1) {
            "有效期：永久"
        } else {
            "有效期:${item.effectiveBegin}至${item.effectiveEnd}"
        }
        val dataList = ArrayList<String>()
        // Type 4 gets only a one-to-one scope tag. Other types get a scope tag plus, for types 1
        // and 2, a kind tag. For example, type 1 with productsType 2 and discountsUnit 2 gives the
        // tags "指定产品可用" and "折扣券". Codes outside these cases add nothing, so the list can be
        // empty.
        if (item.type == 4) {
            when (item.productsType) {
                1 -> dataList.add("全部1对1产品可用")
                2 -> dataList.add("指定1对1产品可用")
            }
        } else {
            when (item.productsType) {
                1 -> dataList.add("全部产品可用")
                2 -> dataList.add("指定产品可用")
            }
            if (item.type == 1 || item.type == 2) {
                when (item.discountsUnit) {
                    1 -> dataList.add("满减券")
                    2 -> dataList.add("折扣券")
                }
            }
        }
        if (norSize == 0) {
            norSize = context.resources.getDimensionPixelSize(R.dimen.textsize_16)
            largeSize = context.resources.getDimensionPixelSize(R.dimen.d_32dp)
        }
        holder.getView<TextView>(com.zenratia.A6072114656807.R.id.tv_name).text = item.name
        holder.itemView.findViewById<TextView>(R.id.tv_time).text = effectiveText
        // A new tag adapter is made for each bind, and status is passed so the tag style matches
        // the row layout.
        val tagAdapter = CouponTagAdapter(inflater, dataList, status)
        holder.itemView.findViewById<TagFlowLayout>(R.id.tag_flow).adapter = tagAdapter
        // Rows are recycled, so both branches set the visibility of both blocks. Otherwise a row
        // would keep whatever the previous coupon left showing.
        if (item.type == 4 || item.type == 3) {
            //1对1课程券、产品券
            holder.itemView.findViewById<LinearLayout>(R.id.ll_coupon_exchange).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.ll_coupon_price).visibility = View.GONE
            if (item.type == 3) { //产品券
                holder.itemView.findViewById<TextView>(R.id.tv_exchange).text = "产品兑换"
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_exchange).text = "1对1课程兑换"
            }
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_coupon_exchange).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.ll_coupon_price).visibility = View.VISIBLE
            //优惠券
            if (item.discountsUnit == 1) {
                //满减券
                AppUtil.setPriceTextSize(holder.itemView.findViewById<TextView>(R.id.tv_price), StringUtil.formatDot(item.discountsPrice, 2), norSize, largeSize, norSize, null)
            } else if (item.discountsUnit == 2) {
                //折扣券
                AppUtil.setDiscountText(holder.itemView.findViewById<TextView>(R.id.tv_price), StringUtil.formatNumber(item.discountsPrice, 1), largeSize, norSize)
            } else {
                // An unknown unit clears the price, so a recycled row does not show the previous
                // coupon's value.
                holder.itemView.findViewById<TextView>(R.id.tv_price).text = ""
            }
            if (item.useCondition == 1) {
                // A meetPrice that cannot be parsed counts as 0.0, which gives the no-threshold
                // text.
                val meetMoney = try {
                    item.meetPrice.toDouble()
                } catch (e: Exception) {
                    0.0
                }
                // The 0.0001 bound treats 0 and tiny values as no threshold. For example, "0" or
                // "abc" shows "无门槛", while "100" shows the threshold sentence with the amount
                // formatted to two decimals.
                if (meetMoney > 0.0001) {
                    holder.itemView.findViewById<TextView>(R.id.tv_over_money).text =
                        "满${StringUtil.formatDot(item.meetPrice, 2)}元可用"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_over_money).text = "无门槛"
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_over_money).text = "无门槛"
            }
        }
        // Only usable rows set tv_use. Used and invalid rows keep whatever text their own layouts
        // provide.
        if (status == "1") {
            //可使用
            if (item.type == 3) {
                //产品券
                if (item.isGet == 1) {
                    // The newlines stack the characters in a vertical column, one per line.
                    holder.itemView.findViewById<TextView>(R.id.tv_use).text = "已\n经\n兑\n换"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_use).text = "查\n看\n产\n品"
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_use).text = "立\n即\n使\n用"
            }
        }
    }

    // Inflates one view per tag string, sets its text, and picks the enabled tag layout for status
    // "1" and the disabled one for any other status.
    class CouponTagAdapter(var inflater: LayoutInflater, datas: MutableList<String>?, var status: String) : TagAdapter<String>(datas) {

        override fun getView(parent: FlowLayout, position: Int, t: String): View {
            val layoutId = if (status == "1") R.layout.adapter_tag_coupon else R.layout.adapter_tag_coupon_disable
            return inflater.inflate(layoutId, parent, false).apply {
                findViewById<TextView>(R.id.tv_tag).text = t
            }
        }
    }

}
