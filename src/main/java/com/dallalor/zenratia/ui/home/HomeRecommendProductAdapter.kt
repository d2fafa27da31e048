/*
 * Fills a home-page recommended-product row with the logo and the title, which gets an activity
 * icon only for type 1 activities that have one. It also shows a rating-and-learners line, a price
 * block that depends on whether the product is paid or free, a flash-sale or group-buy badge, a
 * live indicator and labels. One StringBuilder is reused, first for the description line and then
 * for the price text.
 */
package com.dallalor.zenratia.ui.home

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ProductIntroBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.widget.CoverImageView
import com.dallalor.zenratia.widget.ProductLabelContainer

/**
 * 首页推荐列表adapter
 */
class HomeRecommendProductAdapter : BaseQuickAdapter<ProductIntroBean, BaseViewHolder>(
    R.layout.adapter_home_recommend_product, null
) {
    val sb = StringBuilder()
    override fun convert(holder: BaseViewHolder, item: ProductIntroBean) {
        ImgLoader.display(context,item.logo,holder.getView<ImageView>(R.id.iv_logo))
        // Elvis binds tighter than the comparison, so a missing activity or icon counts as length
        // 0 and falls through to the plain title.
        if (item.activity?.iconSrc?.length?:0>0){
            if (item.activity?.type == 1){
                AppUtil.setProdTitle( holder.getView<TextView>(R.id.tv_name),
                item.activity?.iconSrc,item.prodName)
            }else{
                holder.getView<TextView>(R.id.tv_name).text =item.prodName
            }
        }else{
            holder.getView<TextView>(R.id.tv_name).text =item.prodName
        }

        holder.getView<CoverImageView>(R.id.cover_image_view).setActivity(item.activity)
        // For avgRating 4.8 and 120 learners this builds "4.8分 丨 120人在学"; a one-to-one product
        // ends with "已预约" instead.
        sb.setLength(0)
        sb.append(item.avgRating).append("分").append(" 丨 ")
        sb.append(item.learnPeopleCount)
        if (item.isOneToOne==1){
            sb.append("已预约")
        }else{
            sb.append("人在学")
        }

        holder.getView<TextView>(R.id.tv_desc).text = sb

        val tvPrice = holder.getView<TextView>(R.id.tv_price)
        val tvPriceOriginal = holder.getView<TextView>(R.id.tv_price_original)
        // Products flagged neither paid nor free get an empty price and no original price.
        if (item.prodFlag == "付费") {
            sb.setLength(0)
            sb.append("¥").append(item.realPrice)
            // Example with realPrice 99 and price 199: a one-to-one product shows "¥99起" with the
            // original hidden, and any other product shows "¥99" plus a struck-through "¥199".
            // Equal prices show only the real price.
            if (item.isOneToOne==1&&item.realPrice != item.price){
                sb.append("起")
                tvPriceOriginal.visibility = View.INVISIBLE
            }
            tvPrice.text = sb.toString()
            if (item.isOneToOne==1||item.realPrice == item.price) {
                tvPriceOriginal.visibility = View.INVISIBLE
            } else {
                tvPriceOriginal.visibility = View.VISIBLE

                val ss = SpannableString("¥" + item.price)
                ss.setSpan(StrikethroughSpan(),0,ss.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                tvPriceOriginal.text = ss
            }
        } else if (item.prodFlag == "免费") {
            tvPrice.text = "免费"
            tvPriceOriginal.visibility = View.INVISIBLE
        } else {
            tvPrice.text = ""
            tvPriceOriginal.visibility = View.INVISIBLE
        }
        val ivActivityFlag = holder.getView<ImageView>(R.id.iv_activity_flag)
        // Flash sale wins when both flags are 1; with neither flag the badge is removed so a
        // recycled row keeps no stale icon.
        if (item.isFlashsaleProd==1) {
            ivActivityFlag.visibility = View.VISIBLE
            ivActivityFlag.setImageResource(R.drawable.icon_activity_miao)
        }
        else if (item.isGroupbuyProd==1) {
            ivActivityFlag.visibility = View.VISIBLE
            ivActivityFlag.setImageResource(R.drawable.icon_activity_tuan)
        }
        else {
            ivActivityFlag.visibility = View.GONE
        }

        if (item.isLiving == 1){
            holder.getView<View>(R.id.ll_live).visibility=View.VISIBLE
            AppUtil.showLivingImg(holder.getView<ImageView>(R.id.iv_live))
        }else{
            holder.getView<View>(R.id.ll_live).visibility=View.GONE
        }

        holder.getView<ProductLabelContainer>(R.id.product_label).setData(item)
    }
}
