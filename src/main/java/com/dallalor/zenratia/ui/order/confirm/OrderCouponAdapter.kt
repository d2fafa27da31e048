/*
 * Binds each coupon row in the order coupon picker. A row shows the name and validity, then either
 * the exchange section or the price section with its threshold text, a check mark and a strip of
 * tags. The check mark is on when the coupon's usingID equals `selected`, so whoever changes
 * `selected` must also refresh the list. Coupons whose usingID is in `disableCoupon` get grey
 * text, the disabled background and the disabled tag layout. The two nested tag adapters turn the
 * tag strings built in `convert` into views for the `TagFlowLayout`.
 */
package com.dallalor.zenratia.ui.order.confirm

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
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

class OrderCouponAdapter(var inflater: LayoutInflater, var selected: String?, var disableCoupon: ArrayList<String>?)
    : BaseQuickAdapter<CouponBean, BaseViewHolder>(R.layout.adapter_order_coupon, null) {

    /**
     * Pixel sizes for the price text. Zero means they have not been read yet; `convert` loads both
     * on the first bind.
     */
    var norSize = 0
    var largeSize = 0

    override fun convert(holder: BaseViewHolder, item: CouponBean) {

        // Only `effective == 1` counts as permanent. Any other value shows the begin and end
        // strings exactly as given.
        val time = if (item.effective == 1) {
            "有效期：永久"
        } else {
            "有效期:${item.effectiveBegin}至${item.effectiveEnd}"
        }

        // The tag list is rebuilt on every bind. Exchange coupons (type 4) get at most one tag,
        // chosen by `productsType`. Other coupons get at most two: "not stackable", only for type
        // 2 with `doubleUse` other than 1, and a unit tag, only for types 1 and 2. Unknown codes
        // add nothing, which leaves the strip empty.
        val tag: MutableList<String> = mutableListOf()
        if (item.type == 4) {//兑换券
            when (item.productsType) {
                1 -> tag.add("全部1对1产品可用")
                2 -> tag.add("指定1对1产品可用")
                3 -> tag.add("指定产品组可用")
            }
        } else {//非兑换券
            if (item.doubleUse != 1 && item.type == 2) {
                tag.add("不可叠加")
            }
            if (item.type == 1 || item.type == 2) {
                when (item.discountsUnit) {
                    1 -> tag.add("满减券")
                    2 -> tag.add("折扣券")
                }
            }
        }

        // Both sizes are set together, so checking only `norSize` is enough to know whether both
        // are loaded.
        if (norSize == 0) {
            norSize = context.resources.getDimensionPixelSize(R.dimen.textsize_16)
            largeSize = context.resources.getDimensionPixelSize(R.dimen.d_32dp)
        }

        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
        holder.itemView.findViewById<TextView>(R.id.tv_time).text = time

        // The check mark compares usingID with `selected` by value. A null `selected` means
        // nothing is chosen.
        holder.itemView.findViewById<ImageView>(R.id.iv_check).isSelected = (item.usingID == selected)

        // Both sections get their visibility set in each branch because rows are recycled. If one
        // were left untouched, it would keep the state from the previous coupon bound to the row.
        if (item.type == 4) {//兑换券
            holder.itemView.findViewById<LinearLayout>(R.id.ll_coupon_exchange).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.ll_coupon_price).visibility = View.GONE
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_coupon_exchange).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.ll_coupon_price).visibility = View.VISIBLE

            // A full-reduction coupon shows the amount with 2 decimals, and a discount coupon
            // shows its rate with 1 digit. Any other unit clears the text so a recycled row shows
            // no stale price.
            if (item.discountsUnit == 1) {//满减券
                AppUtil.setPriceTextSize(holder.itemView.findViewById<TextView>(R.id.tv_price),
                        StringUtil.formatDot(item.discountsPrice, 2), norSize, largeSize, norSize, null)

            } else if (item.discountsUnit == 2) {//折扣券
                AppUtil.setDiscountText(holder.itemView.findViewById<TextView>(R.id.tv_price),
                        StringUtil.formatNumber(item.discountsPrice, 1), largeSize, norSize)
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_price).text = ""
            }

            // `meetPrice` is parsed as a number, and text that cannot be parsed counts as 0.0.
            // Only a value above 0.0001 shows the minimum-spend text. For example, `useCondition`
            // 1 with `meetPrice` "0.00" still shows "no threshold".
            if (item.useCondition == 1) {
                val over = try {
                    item.meetPrice.toDouble()
                } catch (e: Exception) {
                    0.0
                }
                if (over > 0.0001) {
                    holder.itemView.findViewById<TextView>(R.id.tv_over_money).text = "满${StringUtil.formatDot(item.meetPrice, 2)}元可用"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_over_money).text = "无门槛"
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_over_money).text = "无门槛"
            }
        }

        // Both branches set the tag adapter, the background and all three text colours, so a
        // recycled row never keeps the disabled or enabled look of another coupon. The colours are
        // also applied when the price section is hidden for exchange coupons.
        if (disableCoupon != null && disableCoupon!!.contains(item.usingID)) {
            holder.itemView.findViewById<TagFlowLayout>(R.id.tag_flow).adapter = DisableCouponTagAdapter(inflater, tag)
            holder.itemView.findViewById<FrameLayout>(R.id.fl_right).setBackgroundResource(R.drawable.bg_coupon_disable_order)
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(holder.itemView.context.resources.getColor(R.color.gray9))
            holder.itemView.findViewById<TextView>(R.id.tv_price).setTextColor(holder.itemView.context.resources.getColor(R.color.gray9))
            holder.itemView.findViewById<TextView>(R.id.tv_over_money).setTextColor(holder.itemView.context.resources.getColor(R.color.gray9))
        } else {
            holder.itemView.findViewById<TagFlowLayout>(R.id.tag_flow).adapter = CouponTagAdapter(inflater, tag)
            holder.itemView.findViewById<FrameLayout>(R.id.fl_right).setBackgroundResource(R.drawable.bg_coupon_order)
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(holder.itemView.context.resources.getColor(R.color.gray3))
            holder.itemView.findViewById<TextView>(R.id.tv_price).setTextColor(holder.itemView.context.resources.getColor(R.color.color_orange))
            holder.itemView.findViewById<TextView>(R.id.tv_over_money).setTextColor(holder.itemView.context.resources.getColor(R.color.color_orange))
        }

    }

    /**
     * Inflates one enabled-style tag view per string for the flow layout. The tag text is passed
     * in unchanged.
     */
    class CouponTagAdapter(var inflater: LayoutInflater, datas: List<String>)
        : TagAdapter<String>(datas) {
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {

            val view = inflater.inflate(R.layout.adapter_tag_coupon, parent, false)

            view.findViewById<TextView>(R.id.tv_tag).text = t
            return view
        }

    }

    /**
     * Same as `CouponTagAdapter` except for the disabled tag layout.
     */
    class DisableCouponTagAdapter(var inflater: LayoutInflater, datas: List<String>)
        : TagAdapter<String>(datas) {
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {

            val view = inflater.inflate(R.layout.adapter_tag_coupon_disable, parent, false)

            view.findViewById<TextView>(R.id.tv_tag).text = t

            return view
        }

    }
}
