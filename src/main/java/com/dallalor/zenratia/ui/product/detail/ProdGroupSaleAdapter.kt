/*
 * Binds group-buy rows: avatar, name with an anonymous fallback, a highlighted missing-people
 * count and a countdown to expiration. The countdown is measured against server time rather than
 * the device clock. The formatter and builder fields are reused across every bind instead of being
 * allocated per row.
 */
package com.dallalor.zenratia.ui.product.detail

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.view.riv.RoundedImageView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ProdGroupListBean
import com.dallalor.zenratia.util.AppUtil

import java.text.DecimalFormat

/**
 * 商品详情页-组团列表
 */
class ProdGroupSaleAdapter :
    BaseQuickAdapter<ProdGroupListBean, BaseViewHolder>(R.layout.adapter_prod_group_sale) {

    /**
     * Pads to two digits, e.g. 5 becomes "05".
     */
    val df = DecimalFormat("00")
    val sb = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: ProdGroupListBean) {
        val itemView = holder.itemView
        val ctx = itemView.context
        ImgLoader.displayHead(ctx, item.wxSrc, itemView.findViewById<RoundedImageView>(R.id.iv_group_head))
        // The fallback name is written into the item itself, so the model stays changed after
        // binding.
        if(item.customerName.isNullOrEmpty()){
            item.customerName = "匿名"
        }
        itemView.findViewById<TextView>(R.id.tv_group_name).text = item.customerName
        val missingText = "还差${item.peopleNumber}人拼成"
        // Fewer than 2 people missing shows "join directly" instead of "go join".
        if (item.peopleNumber < 2) {
            itemView.findViewById<TextView>(R.id.tv_join_group).text = "直接拼成"
        } else {
            itemView.findViewById<TextView>(R.id.tv_join_group).text = "去拼单"
        }

        val missingSpan = SpannableString(missingText)
        val colorSpan = ForegroundColorSpan(HlsApp.mainColor)
        // The span starts after the two-character prefix and stops before "人", so only the number
        // is coloured. For example, 3 gives "还差3人拼成" with the span over [2,3).
        missingSpan.setSpan(colorSpan, 2, missingText.indexOf("人"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        itemView.findViewById<TextView>(R.id.tv_surplus_num).text = missingSpan

        val endTime = TimeUtil.date2TimeStamp(item.expirationTime, "yyyy-MM-dd HH:mm:ss")
        val serverTime = AppUtil.getServerTime()
        // For example, 1 day 2h 3m 4s remaining renders as "1天02:03:04". Expired or equal times
        // show "00:00:00".
        if (endTime > serverTime) {
            val timeInfo = TimeUtil.getTimeInfo(endTime - serverTime)
            // Clears the shared builder left over from the previous row.
            sb.setLength(0)
            if (timeInfo.day > 0) {
                sb.append(timeInfo.day).append("天")
            }
            sb.append(df.format(timeInfo.hour)).append(":").append(df.format(timeInfo.minutes)).append(":").append(df.format(timeInfo.seconds))
            itemView.findViewById<TextView>(R.id.tv_left_time).text = sb
        } else {
            itemView.findViewById<TextView>(R.id.tv_left_time).text = "00:00:00"
        }
    }
}
