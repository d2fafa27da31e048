/*
 * Binds group-buy product cards on the home page. Each card shows a main image, a title with an
 * optional activity icon, and a CoverImageView overlay sized from the screen width. It also shows
 * the group-size label and both current and struck-through original prices. The overlay's full
 * width and height are computed once in init and reused for every row, while the cover sizes are
 * recomputed on each bind.
 */
package com.dallalor.zenratia.ui.home

import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.widget.CoverImageView

class HomeProductGroupBuyAdapter : BaseQuickAdapter<ProdIntroEntity, BaseViewHolder>(R.layout.adapter_home_product_group_buy) {
    val sb = StringBuilder()
    var imageWidth:Int
    var imageHeight:Int

    override fun convert(holder: BaseViewHolder, item: ProdIntroEntity) {
        ImgLoader.display(context, AppUtil.resizeOssUrl(item.prodMainDiagram),
                holder.getView<ImageView>(com.zenratia.A6072114656807.R.id.iv_logo))

        // 如果有效，显示活动标签
        if (item.activity != null && item.activity.daily != null
                && item.activity.daily.activityIcon != null
                && item.activity.daily.activityIcon.length > 0
                && item.activity.daily.isValid()) {
            // All five checks, including isValid(), must pass for the icon to go with the title.
            // Otherwise only prodName is set, replacing any earlier title on a recycled row.
            AppUtil.setProdTitle(
                    holder.getView<TextView>(com.zenratia.A6072114656807.R.id.tv_name),
                    item.activity?.daily?.activityIcon, item.prodName)
        } else {
            holder.getView<TextView>(com.zenratia.A6072114656807.R.id.tv_name).setText(item.prodName)
        }
        val imageView = holder.getView<CoverImageView>(com.zenratia.A6072114656807.R.id.cover_image_view)
        // On a 1080 px screen, max is 1080 / 8.1 = 133.3 → 133 and min is 1080 / 16 = 67.5 → 67.
        // The daily activity, or null when there is none, is passed after the sizes are set.
        imageView.maxCoverSize = (HlsApp.getInstance().screenWidth / 8.1).toInt()
        imageView.minCoverSize = (HlsApp.getInstance().screenWidth / 16.0).toInt()
        imageView.fullWidth = imageWidth
        imageView.fullHeight = imageHeight
        imageView.setActivity(if (item.activity != null) item.activity?.daily else null)

        // 商品简介
        holder.getView<TextView>(com.zenratia.A6072114656807.R.id.tv_desc).setText("")
        // 活动标签
        (holder.getView(com.zenratia.A6072114656807.R.id.tv_activity_flag) as TextView).setText(item.memberNumber.toString() + "人成团")

        // 价格
        (holder.getView(com.zenratia.A6072114656807.R.id.tv_price) as TextView).setText(AppUtil.getProdPriceStr(item.favorablePrice, item.priceMore))
        // The original price, e.g. "¥99", is struck through over its whole length, indices 0 to 3.
        // The price line above uses favorablePrice instead of price.
        val priceOriginal = SpannableString("¥" + item.price)
        priceOriginal.setSpan(StrikethroughSpan(), 0, priceOriginal.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        holder.getView<TextView>(com.zenratia.A6072114656807.R.id.tv_price_original).setText(priceOriginal)
    }

    init {
        imageWidth = HlsApp.getInstance().resources.getDimensionPixelSize(R.dimen.item_logo_width_home)
        // Height keeps a 1080:675 proportion to width, e.g. 540 px wide gives 540 / 1080 × 675 =
        // 337.5 → 337.
        imageHeight = (imageWidth / 1080.0 * 675).toInt()
    }
}
