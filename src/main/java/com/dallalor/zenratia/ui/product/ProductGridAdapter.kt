/*
 * Binds each product entry into a grid cell: a picture, a name, a cover overlay, a price and an
 * activity flag. The init block sizes the images once per adapter, using a fixed dp width on pad
 * layouts and half the screen width minus margins otherwise. convert then pushes those sizes into
 * every cell's CoverImageView before handing it the item's daily activity.
 */
package com.dallalor.zenratia.ui.product

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.widget.CoverImageView

class ProductGridAdapter() : BaseQuickAdapter<ProdIntroEntity, BaseViewHolder>(R.layout.adapter_grid_prod_center) {

    var sb = StringBuilder()
    var imageWidth = 0
    var maxCoverSize = 0
    var imageHeight = 0
    var minCoverSize = 0

    init {
        val horizontalMargin = HlsApp.instance.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        if (AppUtil.isFitPadUI()) {
            imageWidth = UIUtil.dp2px(HlsApp.instance, 167f)
            maxCoverSize = imageWidth / 4
        } else {
            // Two columns share the width left after three margins, e.g. a 1080 px screen with 40
            // px margins gives (1080 - 120) / 2 = 480 px.
            imageWidth = (HlsApp.instance.screenWidth - horizontalMargin * 3) / 2
            maxCoverSize = (HlsApp.instance.screenWidth / 8.1).toInt()
        }
        // Keeps a 1080:675 aspect ratio, so a 480 px width gives 300 px height.
        imageHeight = (imageWidth / 1080.0 * 675).toInt()
        minCoverSize = maxCoverSize / 2
    }

    override fun convert(holder: BaseViewHolder, item: ProdIntroEntity) {
        val itemView = holder.itemView
        ImgLoader.display(itemView.context, AppUtil.resizeOssUrl(item.prodMainDiagram), holder.getView(R.id.iv_logo))
        // The icon title is used only when the daily activity has a non-empty icon and reports
        // itself valid; otherwise only the formatted name is shown.
        if (item.activity?.daily?.activityIcon?.isNotEmpty() == true && item.activity.daily.isValid()) {
            AppUtil.setProdTitle(itemView.findViewById(R.id.tv_name), item.activity?.daily?.activityIcon, AppUtil.formatChars(item.prodName))
        } else {
            itemView.findViewById<TextView>(R.id.tv_name).text = AppUtil.formatChars(item.prodName)
        }
        // Sizes are assigned before setActivity so the cover is laid out with this adapter's
        // dimensions.
        itemView.findViewById<CoverImageView>(R.id.cover_image_view).apply {
            maxCoverSize = this@ProductGridAdapter.maxCoverSize
            minCoverSize = this@ProductGridAdapter.minCoverSize
            fullWidth = imageWidth
            fullHeight = imageHeight
        }.setActivity(item.activity?.daily)
        itemView.findViewById<TextView>(R.id.tv_price).text = AppUtil.getProdPriceStr(item.price, item.priceMore)
        AppUtil.setProdActivity(itemView.findViewById(R.id.tv_activity_flag), item.activityNews)
    }

}
