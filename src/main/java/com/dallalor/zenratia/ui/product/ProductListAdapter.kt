/*
 * Binds each ProductIntroBean to one row, choosing between two row layouts by the constructor
 * flag. Each bind fills the logo, the name (drawn with the activity icon when one exists and the
 * activity type is 1), the activity cover, a learner-count line, the price pair, an optional gift
 * icon and the rating. The shared StringBuilder sb is cleared and reused for the description and
 * the price text of every row.
 */
package com.dallalor.zenratia.ui.product

import android.text.Spanned
import android.text.SpannableString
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
import per.wsj.library.AndRatingBar

class ProductListAdapter(isCoupon: Boolean) : BaseQuickAdapter<ProductIntroBean, BaseViewHolder>(
        if (isCoupon) R.layout.adapter_coupon_prods else R.layout.adapter_advert_prods) {

    /**
     * Reused for every row and cleared with setLength(0) before each text is built.
     */
    var sb = StringBuilder()
    override fun convert(holder: BaseViewHolder, item: ProductIntroBean) {
        ImgLoader.display(context, item.logo, holder.getView<ImageView>(R.id.iv_logo))

        // The Elvis operator counts a null activity or icon as length 0, so only a non-empty icon
        // with activity type 1 takes the icon title path; every other case shows the plain name.
        if (item.activity?.iconSrc?.length ?: 0 > 0) {
            if (item.activity?.type == 1) {
                val tvTitle = holder.getView<TextView>(R.id.tv_name)
                val bitmapUrl = item.activity!!.iconSrc
                val title = item.prodName
                AppUtil.setProdTitle(tvTitle, bitmapUrl, title)
            } else {
                holder.getView<TextView>(R.id.tv_name).text = item.prodName
            }
        } else {
            holder.getView<TextView>(R.id.tv_name).text = item.prodName
        }

        holder.getView<CoverImageView>(R.id.cover_image_view).setActivity(item.activity)
        sb.setLength(0)
        // A count of 12 gives "12已预约" for one-to-one products and "12人在学" otherwise.
        sb.append(item.learnPeopleCount)

        if (item.isOneToOne == 1) {
            sb.append("已预约")
        } else {
            sb.append("人在学")
        }
        holder.getView<TextView>(R.id.tv_desc).text = sb
        val tvPrice = holder.getView<TextView>(R.id.tv_price)
        val tvPriceOriginal = holder.getView<TextView>(R.id.tv_price_original)

        when (item.prodFlag) {
            "付费" -> {
                sb.setLength(0)
                sb.append("¥").append(item.realPrice)
                // A one-to-one product whose realPrice differs from price shows the price with the
                // "起" suffix and hides the original; otherwise realPrice 99 and price 199 show
                // "¥99" beside a struck-through "¥199".
                if (item.isOneToOne == 1 && item.realPrice != item.price) {
                    sb.append("起")
                    tvPriceOriginal.visibility = View.INVISIBLE
                }
                tvPrice.text = sb.toString()

                if (item.isOneToOne != 1 && item.realPrice != item.price) {
                    tvPriceOriginal.visibility = View.VISIBLE
                    val priceOriginal = SpannableString("¥${item.price}")
                    // The span covers the whole string, currency sign included.
                    priceOriginal.setSpan(StrikethroughSpan(), 0, priceOriginal.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    tvPriceOriginal.text = priceOriginal
                } else {
                    tvPriceOriginal.visibility = View.INVISIBLE
                }
            }
            "免费" -> {
                tvPrice.text = "免费"
                tvPriceOriginal.text = ""
                tvPriceOriginal.visibility = View.INVISIBLE
            }
            else -> {
                // Clearing both fields keeps a recycled row from showing another product's price.
                tvPrice.text = ""
                tvPriceOriginal.text = ""
                tvPriceOriginal.visibility = View.INVISIBLE
            }
        }

        // getViewOrNull returns null when the inflated layout has no iv_gift, and the block is
        // skipped.
        holder.getViewOrNull<ImageView>(R.id.iv_gift)?.let {
            // The gift icon appears only for rows with the "付费" flag; every other row hides it
            // with GONE.
            if (item.hasGift == 1 && item.prodFlag=="付费") {
                it.visibility = View.VISIBLE
            }else{
                it.visibility = View.GONE
            }
        }


        holder.getView<AndRatingBar>(R.id.rating_bar).rating = item.avgRating.toFloat()
    }

}
