/*
 * Binds group-buy product rows: logo, name, group price, struck-through original price, sales
 * progress, group size, an optional handout label and a status button. Each view that depends on
 * the item's state is set in every branch, or its visibility is toggled, because rows are
 * recycled.
 */
package com.dallalor.zenratia.ui.groupbuy

import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.GroupBuyDataBean

class ProdGroupBuyAdapter :
    BaseQuickAdapter<GroupBuyDataBean, BaseViewHolder>(R.layout.adapter_prod_group_buy) {

    override fun convert(holder: BaseViewHolder, item: GroupBuyDataBean) {
        ImgLoader.display(
            context,
            item.logo,
            holder.getView<ImageView>(com.zenratia.A6072114656807.R.id.iv_logo)
        )
        holder.getView<TextView>(com.zenratia.A6072114656807.R.id.tv_name).text = item.prodName
        holder.getView<TextView>(com.zenratia.A6072114656807.R.id.tv_price).text = "¥${item.groupbuy.groupbuyPrice}"

        val priceOld = SpannableString("¥${item.realPrice}")
        // The strikethrough span runs from 0 to the full length, so both the currency sign and the
        // number are struck through.
        priceOld.setSpan(StrikethroughSpan(), 0, priceOld.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        holder.getView<TextView>(com.zenratia.A6072114656807.R.id.tv_price_original).text = priceOld

        // A groupbuyLimit of -1 shows the raw saleCount. Otherwise the ratio is capped at 1 and
        // truncated: 37 of 50 gives "74%", 60 of 50 gives "100%", and 1 of 3 gives "33%". A limit
        // of 0 gives Infinity, which is capped to "100%", or NaN for zero sales, which gives "0%".
        val percent = if (item.groupbuy.groupbuyLimit == -1) {
            item.groupbuy.saleCount.toString()
        } else {
            var p = item.groupbuy.saleCount * 1.0 / item.groupbuy.groupbuyLimit
            if (p > 1) p = 1.0
            "${(p * 100).toInt()}%"
        }
        holder.getView<TextView>(R.id.tv_sale_count).text = "已售：${percent}"
        holder.getView<TextView>(R.id.tv_label_group_count).text = "${item.groupbuy.groupbuyCount}人团"
        // The label shows only when hasGift is 1 and prodType differs from the compared value.
        // Otherwise it is hidden so a recycled row does not keep it.
        if (item.hasGift == 1 && item.prodType != "资料") {
            holder.getView<TextView>(R.id.tv_label_type).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_label_type).text = "含讲义"
        } else
            holder.getView<TextView>(R.id.tv_label_type).visibility = View.GONE

        val btn = holder.getView<TextView>(R.id.tv_opt)
        // Statuses 1–4 get orange backgrounds and statuses 5–6 get gray. Any other value leaves
        // the button's text and background as they were on the recycled view.
        when (item.groupbuy.buyStatus) {
            1 -> {
                btn.text = "立即拼团"
                btn.setBackgroundResource(R.color.btn_orange)
            }
            2 -> {
                btn.text = "去支付"
                btn.setBackgroundResource(R.color.btn_orange)
            }
            3 -> {
                btn.text = "去分享"
                btn.setBackgroundResource(R.color.btn_orange)
            }
            4 -> {
                btn.text = "去拼单"
                btn.setBackgroundResource(R.color.btn_orange)
            }
            5 -> {
                btn.text = "排队中"
                btn.setBackgroundResource(R.color.grayc)
            }
            6 -> {
                btn.text = "已售罄"
                btn.setBackgroundResource(R.color.grayc)
            }
        }

        // The wait tip appears only for status 5, the gray queued state.
        if (item.groupbuy.buyStatus == 5)
            holder.getView<View>(R.id.tv_wait_tips).visibility = View.VISIBLE
        else
            holder.getView<View>(R.id.tv_wait_tips).visibility = View.GONE

    }
}
