/*
 * Binds each product row of a notice with its logo, name and price block. A realPrice that parses
 * to nearly zero or below, or fails to parse, shows a fixed free label and hides the original
 * price. Otherwise the real price is shown with a ¥ prefix. The original price is shown struck
 * through only when it is non-empty and its text differs from realPrice.
 */
package com.dallalor.zenratia.ui.notice.detail

import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.NoticeDetailBean

class MsgProdAdapter : BaseQuickAdapter<NoticeDetailBean.MsgProdBean, BaseViewHolder>(R.layout.adapter_msg_prod) {

    /**
     * One builder is shared by every bind and is reset with setLength(0) before each price string,
     * so its contents never outlive a single convert call.
     */
    var sb: StringBuilder = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: NoticeDetailBean.MsgProdBean) {
        ImgLoader.display(context, item.logo, holder.getView(com.zenratia.A6072114656807.R.id.iv_logo))
        holder.getView<TextView>(com.zenratia.A6072114656807.R.id.tv_name).text = item.prodName
        val tvPrice = holder.getView<TextView>(com.zenratia.A6072114656807.R.id.tv_price)
        val tvPriceOriginal = holder.getView<TextView>(com.zenratia.A6072114656807.R.id.tv_price_original)
        var realPrice: Double = 0.0
        // A parse failure leaves realPrice at 0.0, so a value such as "abc" takes the free branch.
        try {
            realPrice = item.realPrice.toDouble()
        } catch (e: Exception) {
        }
        // A zero (or unparsable) price is shown as free
        if (realPrice <= 0.0001) {
            // The 0.0001 tolerance absorbs rounding: "0.00" parses to 0.0 and shows as free, while
            // "0.01" shows as ¥0.01.
            tvPrice.text = "免费"
            tvPriceOriginal.visibility = View.GONE
        } else {
            sb.setLength(0)
            sb.append("¥").append(item.realPrice)
            tvPrice.text = sb.toString()
            // The comparison is on the strings, so "10" and "10.00" count as different and the
            // original price is shown struck through.
            if (!StringUtil.isEmpty(item.price) && item.price != item.realPrice) {
                tvPriceOriginal.visibility = View.VISIBLE
                sb.setLength(0)
                sb.append("¥").append(item.price)
                val spannableString = SpannableString(sb.toString())
                val span = StrikethroughSpan()
                // The strike covers the whole text, including the ¥ sign.
                spannableString.setSpan(span, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvPriceOriginal.text = spannableString
            } else {
                tvPriceOriginal.visibility = View.GONE
            }
        }
    }
}
