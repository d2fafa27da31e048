/*
 * Binds recommended product cards on the home page with the same image, title and cover-overlay
 * logic as the group-buy cards. Here the price line uses item.price, and the activity flag is
 * filled by AppUtil.setProdActivity from activityNews. Views are found through itemView by id on
 * each bind. The overlay's full width and height come from init, computed once per adapter.
 */
package com.dallalor.zenratia.ui.home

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

class HomeProductRecommendAdapter() : BaseQuickAdapter<ProdIntroEntity, BaseViewHolder>(R.layout.adapter_home_product_recommend) {
    val sb = StringBuilder()
    var imageWidth: Int
    var imageHeight: Int

    override fun convert(holder: BaseViewHolder, item: ProdIntroEntity) {
        val itemView = holder.itemView
        ImgLoader.display(itemView.context, AppUtil.resizeOssUrl(item.prodMainDiagram),
                holder.getView<ImageView>(com.zenratia.A6072114656807.R.id.iv_logo))

        // 如果有效，显示活动标签
        if (item.activity != null && item.activity.daily != null
                && item.activity.daily.activityIcon != null
                && item.activity.daily.activityIcon.length > 0
                && item.activity.daily.isValid()) {
            // The icon-prefixed title is used only when daily exists, has a non-empty icon and
            // isValid() returns true.
            AppUtil.setProdTitle(itemView.findViewById<TextView>(R.id.tv_name), item.activity?.daily?.activityIcon, item.prodName)
        } else {
            itemView.findViewById<TextView>(R.id.tv_name).text = item.prodName
        }
        // On a 720 px screen, max is 720 / 8.1 = 88.9 → 88 and min is 720 / 16 = 45.
        itemView.findViewById<CoverImageView>(R.id.cover_image_view).maxCoverSize = (HlsApp.getInstance().screenWidth / 8.1).toInt()
        itemView.findViewById<CoverImageView>(R.id.cover_image_view).minCoverSize = (HlsApp.getInstance().screenWidth / 16.0).toInt()
        itemView.findViewById<CoverImageView>(R.id.cover_image_view).fullWidth = imageWidth
        itemView.findViewById<CoverImageView>(R.id.cover_image_view).fullHeight = imageHeight
        itemView.findViewById<CoverImageView>(R.id.cover_image_view).setActivity(if (item.activity != null) item.activity?.daily else null)

        // 商品简介
        itemView.findViewById<TextView>(R.id.tv_desc).text = ""
        // 价格
        itemView.findViewById<TextView>(R.id.tv_price).text = AppUtil.getProdPriceStr(item.price, item.priceMore)
        AppUtil.setProdActivity(itemView.findViewById(R.id.tv_activity_flag), item.activityNews)
    }

    init {
        imageWidth = HlsApp.getInstance().resources.getDimensionPixelSize(R.dimen.item_logo_width_home)
        // This uses the same 1080:675 proportion as the group-buy cards, so both lists size their
        // overlays alike from the same dimension resource.
        imageHeight = (imageWidth / 1080.0 * 675).toInt()
    }
}
